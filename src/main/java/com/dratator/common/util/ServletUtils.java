/*
 * Returns the request bound to the current thread by Spring's RequestContextHolder; outside a
 * request, currentRequestAttributes throws IllegalStateException rather than returning null.
 */
package com.dratator.common.util;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端工具
 */
public class ServletUtils {
    /**
     * 当前请求
     */
    public static HttpServletRequest getRequest() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
