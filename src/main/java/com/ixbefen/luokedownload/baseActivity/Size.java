/*
 * Scales a dp length to pixels by the display density of the given resources; 10 dp at density 2
 * gives 20 px.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.res.Resources;
import android.util.TypedValue;

public class Size {

    // dp转为像素
    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
