package com.dratator.mhy.dto;

import lombok.Data;

/**
 * 对外接口请求的公共部分：时间戳与按约定签出的token
 */
@Data
public class ApiBaseQuery {

    /**
     * 请求时间戳
     */
    private String time;

    /**
     * 签名
     */
    private String token;
}
