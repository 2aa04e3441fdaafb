/*
 * Converts density-independent pixels to screen pixels using the system display density.
 */
package com.fenlerel.msdict.util;

import android.content.res.Resources;

public class DensityUtils
{
    public static float dpToPx(float dp)
    {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
