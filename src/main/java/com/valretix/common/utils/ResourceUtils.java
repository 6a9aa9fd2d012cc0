/*
 * Looks up a resource id by name and type at runtime in the host app's package, so SDK code can
 * find resources without compile-time R references.
 */
package com.valretix.common.utils;

import android.content.Context;

public class ResourceUtils {

    /** The id of the resource {@code name} of {@code type} in the app's package; 0 if none. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
