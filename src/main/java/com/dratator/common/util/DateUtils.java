/*
 * Returns today's date as text through Hutool's DateUtil.
 */
package com.dratator.common.util;

import cn.hutool.core.date.DateUtil;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 当前日期, yyyy-MM-dd
     */
    public static String getDate() {
        return DateUtil.today();
    }
}
