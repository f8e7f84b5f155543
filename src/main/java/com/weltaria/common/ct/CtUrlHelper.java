/*
 * Looks up a resource id by type and name in the running app and gives -1 instead of 0 for a miss.
 */
package com.weltaria.common.ct;

import com.lorlatra.common.anti_addiction.utils.ResourceUtils;
import com.weltaria.common.UserApp;

/** Resource ids by name in the app package. */
public class CtUrlHelper {
    /** The id of the resource, or -1 when the app has none of that type and name. */
    public static int getIdByName(String type, String name) {
        int id = ResourceUtils.getResourceId(UserApp.curApp(), new ResourceUtils.ResourceRef(name, type));
        // 0 is never a valid resource id, so here it means not found.
        return id == 0 ? -1 : id;
    }
}
