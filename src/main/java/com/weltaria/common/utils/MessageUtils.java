/*
 * Converts loosely typed values to numbers and decodes URL text, answering the caller's default
 * instead of throwing whenever parsing fails.
 */
package com.weltaria.common.utils;

import java.net.URLDecoder;

/** Lenient conversions: parse, or the default. */
public class MessageUtils {
    public static int parseInt(String value, int def) {
        try {
            // A null value throws on trim and falls to the default too; " 42 " gives 42, while
            // "4.5" gives def.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloat(String value, float def) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A number's int value, or the text parsed as an int, or def. */
    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            // Numbers are truncated, not parsed: a Double 3.9 gives 3.
            return ((Number) value).intValue();
        }
        return value == null ? def : parseInt(value.toString(), def);
    }

    public static float toFloat(Object value, float def) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        // Same order as toInt: a Number converts directly, anything else goes through its text,
        // and null gives def.
        return value == null ? def : parseFloat(value.toString(), def);
    }

    public static float toFloat(double value) {
        return (float) value;
    }

    public static double toDouble(String value, double def) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long toLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** URL-decodes the content (UTF-8 when charset is null); text that is not encoded comes back as it is. */
    public static String decode(String content, String charset) {
        // Text with no '%' is returned untouched, so "a+b" stays "a+b", while "a+b%21" decodes to
        // "a b!".
        if (content == null || content.indexOf('%') < 0) {
            return content;
        }
        try {
            return URLDecoder.decode(content, charset == null ? "UTF-8" : charset);
        } catch (Exception e) {
            return content;
        }
    }
}
