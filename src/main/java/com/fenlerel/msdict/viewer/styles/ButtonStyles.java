/*
 * Builds the buy button's background: a shape filled with the buy-button colour, with rounded
 * corners.
 */
package com.fenlerel.msdict.viewer.styles;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fenlerel.msdict.util.DensityUtils;
import com.fenlerel.msdict.viewer.R;

public class ButtonStyles
{
    public static Drawable getButtonBackground(Context context)
    {
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.color_buy_button));
        // At density 2.0, 8dp becomes 16px, so the rounding looks the same across screens.
        background.setCornerRadius(DensityUtils.dpToPx(8.0f));
        return background;
    }
}
