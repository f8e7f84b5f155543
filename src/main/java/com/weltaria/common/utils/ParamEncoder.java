/*
 * Encodes a string as URL-safe Base64 of its UTF-8 bytes, on one line and without '=' padding, so
 * "ab" becomes "YWI".
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Request parameters as query-safe text: URL-safe Base64 of the UTF-8 bytes, no padding. */
public class ParamEncoder {
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
