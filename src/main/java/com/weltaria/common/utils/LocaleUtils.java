/*
 * Looks up string resource ids by name through one shared instance that keeps no state.
 */
package com.weltaria.common.utils;

import android.content.Context;

/** Texts of the app by name. */
public class LocaleUtils {
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /** The id of the app's string resource of that name, 0 when there is none. */
    public int getResourceId(Context context, String name) {
        // The type is fixed to "string", so a layout or drawable of the same name gives 0.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
