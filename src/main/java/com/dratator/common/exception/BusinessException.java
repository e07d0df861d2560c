/*
 * Unchecked exception for business-rule failures, so callers need not declare it; it carries a
 * message and optionally a cause.
 */
package com.dratator.common.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }
}
