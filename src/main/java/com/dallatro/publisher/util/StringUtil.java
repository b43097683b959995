/*
 * Null-or-empty check for strings; whitespace-only text counts as non-empty.
 */
package com.dallatro.publisher.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * null或空字符串时返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
