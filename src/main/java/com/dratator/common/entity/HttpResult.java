/*
 * Uniform web response: code 0 on success, 1 or a caller-supplied code on failure, plus a message
 * and optional data. The static factories fill in the code and a default message.
 */
package com.dratator.common.entity;

import lombok.Data;

/**
 * 接口返回结果: code 0 成功, 其它失败
 */
@Data
public class HttpResult<T> {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    private int code;
    private String msg;
    private T data;

    public HttpResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> HttpResult<T> success() {
        return new HttpResult<>(SUCCESS, "操作成功", null);
    }

    public static <T> HttpResult<T> success(String msg) {
        return new HttpResult<>(SUCCESS, msg, null);
    }

    /**
     * This overload has a raw return type. A String argument picks success(String msg) as the more
     * specific overload, so the text becomes the message, not the data.
     */
    public static HttpResult success(Object data) {
        return new HttpResult<>(SUCCESS, "操作成功", data);
    }

    public static <T> HttpResult<T> error(String msg) {
        return new HttpResult<>(ERROR, msg, null);
    }

    public static <T> HttpResult<T> error(int code, String msg) {
        return new HttpResult<>(code, msg, null);
    }
}
