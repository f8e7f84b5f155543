/*
 * Gives the local house-ad resource root, a dbt_api folder under the app's files directory.
 */
package com.weltaria.api.utils;

import com.weltaria.common.UserApp;

import java.io.File;

/** Where the local house-ad resources live: a folder under the app's files. */
public class StorageUtil {
    public static String getRootPath() {
        // Needs UserApp.onCreate to have run; before it, curApp is null and this throws.
        return new File(UserApp.curApp().getFilesDir(), "dbt_api").getAbsolutePath();
    }
}
