/*
 * Result body for external APIs with code, message, data and success/error flags. Chained setters
 * let each factory build it in one expression; error uses code 500.
 */
package com.dratator.mhy.dto;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 对外接口返回结果: code 0 成功, 其它失败
 */
@Data
@Accessors(chain = true)
public class ReturnApiDto {

    private int code;

    private String msg;

    private Object data;

    private boolean success;

    private boolean error;

    public static ReturnApiDto success() {
        return success("操作成功");
    }

    public static ReturnApiDto success(String msg) {
        return new ReturnApiDto().setCode(0).setMsg(msg).setSuccess(true);
    }

    /**
     * A String argument resolves to success(String msg) and sets the message, so only non-String
     * data reaches this overload.
     */
    public static ReturnApiDto success(Object data) {
        return success().setData(data);
    }

    public static ReturnApiDto error(String msg) {
        return new ReturnApiDto().setCode(500).setMsg(msg).setError(true);
    }
}
