/*
 * Reads the theme-type integer resource once per process and caches it in a static field; -1 means
 * the app defines none. Later calls ignore the context they are given.
 */
package com.lorlatra.common.anti_addiction.utils;

import android.content.Context;

public class ThemeUtils {
    private static Integer cachedThemeType = null;

    public static int getThemeType(Context context) {
        if (cachedThemeType == null) {
            ResourceUtils.ResourceRef resourceRef = new ResourceUtils.ResourceRef("dbtcertification_theme_type", "integer");
            if (ResourceUtils.hasResource(context, resourceRef)) {
                cachedThemeType = ResourceUtils.getIntegerResource(context, resourceRef);
            } else {
                cachedThemeType = -1;
            }
        }
        return cachedThemeType;
    }
}
