// Stand-in for China Mobile's login SDK resource lookup (com.cmic.soo.sdk.common.ResourceHelper):
// resolves resources of the host app by name; 0 when there is none.
package com.cmic.soo.sdk.common;

import android.content.Context;

public class ResourceHelper {
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
