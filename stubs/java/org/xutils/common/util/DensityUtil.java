// Stand-in for xUtils3's org.xutils.common.util.DensityUtil (not served on Maven Central): dp to pixels.
package org.xutils.common.util;

import android.content.res.Resources;

public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
