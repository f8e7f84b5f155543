/*
 * Static helpers that read an asset as text and look up resources at runtime by name and type,
 * with ResourceRef pairing the name and type to look up.
 */
package com.lorlatra.common.anti_addiction.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceUtils {
    public static class ResourceRef {
        private final String name;
        private final String type;

        public ResourceRef(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }
    }

    public static String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        // Line breaks are dropped, so an asset holding "a" and "b" on two lines yields "ab". On an
        // IOException the text read so far is returned, possibly empty, and the reader is closed
        // either way.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                } else {
                    return sb.toString();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return sb.toString();
        }
    }

    public static int getIntegerResource(Context context, ResourceRef resourceRef) {
        // A missing resource gives id 0, for which getInteger throws, so check hasResource first.
        return context.getResources().getInteger(getResourceId(context, resourceRef));
    }

    public static boolean hasResource(Context context, ResourceRef resourceRef) {
        String name = resourceRef.getName();
        String type = resourceRef.getType();
        // getIdentifier returns 0 when no resource matches, so this is false for a null name, a
        // null type or an unknown resource.
        return !(type == null || name == null || context.getResources().getIdentifier(name, type, context.getPackageName()) == 0);
    }

    public static int getResourceId(Context context, ResourceRef resourceRef) {
        String name = resourceRef.getName();
        String type = resourceRef.getType();
        if (name == null || type == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
