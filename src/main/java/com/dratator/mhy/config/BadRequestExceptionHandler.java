/*
 * Turns exceptions thrown from controllers into HttpResult bodies rather than error pages.
 * Validation failures on request bodies become one error message built from every failed field's
 * message. Any other RuntimeException is logged with its stack trace and returned with code 500
 * and its own message.
 */
package com.dratator.mhy.config;

import com.dratator.common.entity.HttpResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * controller异常处理类
 * 
 */
@RestControllerAdvice
public class BadRequestExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(BadRequestExceptionHandler.class);

    /**
     * 请求参数校验异常处理，拼接所有字段的错误信息
     */
    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public HttpResult validationBodyException(MethodArgumentNotValidException exception) {

        //获取异常中的信息
        BindingResult result = exception.getBindingResult();
        // Stays empty when the binding result holds no errors, so HttpResult.error then receives
        // an empty string.
        String errMsg = "";
        if (result.hasErrors()) {
            List<ObjectError> errors = result.getAllErrors();
            for (int i = 0; i < errors.size(); i++) {
                // Each error is treated as a field error, and its message is appended in
                // binding-result order with nothing between them, so two failures read like "name
                // is requiredage must be positive".
                FieldError fieldError = (FieldError) errors.get(i);
                errMsg = errMsg + fieldError.getDefaultMessage();
            }

        }
        return HttpResult.error(errMsg);
    }

    /**
     * 全局异常处理
     */
    @ExceptionHandler(value = RuntimeException.class)
    public HttpResult exceptionHandler(Exception e) {
        log.error("系统异常【全局异常】：", e);
        return HttpResult.error(500, e.getMessage());
    }

}
