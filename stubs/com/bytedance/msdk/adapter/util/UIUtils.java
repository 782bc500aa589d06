// Stand-in for the GroMore mediation SDK's UIUtils, used because the real SDK is not served by any registry.
package com.bytedance.msdk.adapter.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class UIUtils {
    private UIUtils() {
    }

    /** Screen width in pixels, from the context's display metrics (the system's when context is null). */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** Screen height in pixels, from the context's display metrics (the system's when context is null). */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }
}
