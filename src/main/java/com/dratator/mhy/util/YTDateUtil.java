/*
 * Converts between platform UTC strings and local wall-clock times. Outgoing, local text is
 * parsed, the instant is shifted back by the zone offset, and it is formatted with a literal Z.
 * Incoming, parseUTC yields the real instant, which formatting in the default zone turns into
 * local text.
 */
package com.dratator.mhy.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * 平台时间为UTC，格式 yyyy-MM-dd'T'HH:mm:ss'Z'；CST为本机时区(现场GMT+8)的 yyyy-MM-dd HH:mm:ss
 */
public class YTDateUtil {

    public static final String YT_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * 本地时间减去本机时区偏移，按本地格式化即得UTC时间
     */
    public static Date getUTCTime(Date date) {
        // The offset is taken at the given instant, so daylight saving is followed where the zone
        // has it; at GMT+8, 16:00 local becomes a Date that formats as 08:00.
        return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static Date localToUTC(Date date) {
        return getUTCTime(date);
    }

    /**
     * 格式化为平台格式，不换算时区(先用getUTCTime换算)
     */
    public static String toYtDateTime(Date date) {
        return DateUtil.format(date, YT_DATE_TIME);
    }

    /**
     * 平台UTC时间转为时刻，空值返回null
     */
    public static Date UTCToCST(String utc) {
        // Returns the real instant; the local rendering happens only when it is formatted.
        return StrUtil.isBlank(utc) ? null : DateUtil.parseUTC(utc).toJdkDate();
    }

    /**
     * 平台UTC时间转为 yyyy-MM-dd HH:mm:ss，空值原样返回
     */
    public static String UTCToCSTString(String utc) {
        return StrUtil.isBlank(utc) ? utc : DateUtil.formatDateTime(UTCToCST(utc));
    }

    public static String utcStrToCstStr(String utc) {
        return UTCToCSTString(utc);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为平台UTC时间
     */
    public static String CSTToUTCString(String cst) {
        // At GMT+8, a local time of 16:00:00 comes out with T08:00:00Z.
        return toYtDateTime(getUTCTime(DateUtil.parse(cst)));
    }

    public static String cstStrToUtcStr(String cst) {
        return CSTToUTCString(cst);
    }
}
