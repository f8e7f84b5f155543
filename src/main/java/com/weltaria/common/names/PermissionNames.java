/*
 * Reads one config string and splits it into the registration lines the privacy pages show.
 */
package com.weltaria.common.names;

import android.app.Activity;

import com.weltaria.common.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's registration (beian) lines that the privacy pages show beside the age mark: the
 * constant config's "YouxiBeianNames", its lines separated by "|".
 */
public class PermissionNames {

    /** A new list the caller may change; empty when none are configured. */
    public static List<String> getNames(Activity activity) {
        List<String> names = new ArrayList<>();
        // The bar is escaped because split takes a regex. Pieces are trimmed and blank ones
        // dropped, so "A| |B " gives [A, B].
        for (String name : RemoteConfig.getString("YouxiBeianNames", "").split("\\|")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }
}
