package com.weltaria.common.utils;

/** Lenient conversions: parse, or the default. */
public class MessageUtils {
    public static long toLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
