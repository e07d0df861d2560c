/*
 * Holds the timestamp and token shared by external API requests; expired checks the timestamp
 * against the local clock.
 */
package com.dratator.mhy.dto;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.NumberUtil;

import java.util.Date;

import lombok.Data;

/**
 * 对外接口请求的公共部分：时间戳与按约定签出的token
 */
@Data
public class ApiBaseQuery {

    /**
     * 时间戳与本机时间相差超过此值的请求不受理, 旧token不能重放
     */
    public static final long TIME_VALID_MILLIS = 5 * 60 * 1000L;

    /**
     * 请求时间戳
     */
    private String time;

    /**
     * 签名
     */
    private String token;

    /**
     * 时间戳(毫秒数或日期时间文本)为空、无法解析或已超出有效期
     */
    public static boolean expired(String time) {
        // All-digit text is read as epoch milliseconds; other text goes to Hutool's conversion,
        // which yields null if unparseable, as does null input.
        Date date = NumberUtil.isLong(time) ? new Date(Long.parseLong(time)) : Convert.toDate(time, null);
        // Example: a stamp 6 minutes old differs by 360000 ms, more than 300000, so it counts as
        // expired; abs treats future stamps the same.
        return date == null || Math.abs(System.currentTimeMillis() - date.getTime()) > TIME_VALID_MILLIS;
    }
}
