/*
 * Base for services that need a call retried with fixed waits, then a success or failure callback.
 */
package com.dratator.mhy.service.impl;

import java.util.function.Consumer;

import org.springframework.retry.support.RetryTemplate;

public class BaseService {

    /**
     * 执行action，失败时间隔backOff毫秒重试，共maxAttempts次；成功后调用success，
     * 全部失败后以最后一次异常调用failure
     */
    protected <T> void retryTemplate(Consumer<T> action, Consumer<T> success, Consumer<Throwable> failure,
                                     T t, int maxAttempts, long backOff) {
        // The recovery callback returns false instead of rethrowing, so execute does not throw and
        // success runs only after a completed attempt; maxAttempts 3 with backOff 500 runs action
        // up to three times, 500 ms apart.
        boolean done = RetryTemplate.builder().maxAttempts(maxAttempts).fixedBackoff(backOff).build()
                .execute(context -> {
                    action.accept(t);
                    return true;
                }, context -> {
                    failure.accept(context.getLastThrowable());
                    return false;
                });
        if (done) {
            success.accept(t);
        }
    }
}
