package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Looks resources up by type and name in the host app's package, where the SDK's resources are
 * merged.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // Returns 0 when the host package has no resource of that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
