// Stand-in for MPAndroidChart (not served here): a set of five colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 50, 80), Color.rgb(250, 150, 0), Color.rgb(250, 210, 0),
            Color.rgb(100, 150, 40), Color.rgb(40, 120, 200)
    };
}
