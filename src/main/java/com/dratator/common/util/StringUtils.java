/*
 * Null and blank checks; isEmpty treats whitespace-only text as empty, so "  " gives true.
 */
package com.dratator.common.util;

/**
 * 字符串工具
 */
public class StringUtils {
    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
