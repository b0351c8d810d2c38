/*
 * Builds the whole look in the constructor. Corner radius and padding are scaled by screen density
 * so they keep the same physical size on every screen.
 */
package com.zalvovan.util.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The toast's view: white text on a rounded dark grey plate, as the system toast looks.
 */
public class ToastView extends TextView {

    public ToastView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xE6 makes the plate slightly see-through.
        background.setColor(Color.argb(0xE6, 0x32, 0x32, 0x32));
        background.setCornerRadius(24 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = Math.round(16 * density);
        // Vertical padding is half the horizontal padding: at density 2 that is 32 px at the sides
        // and 16 px at top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);
    }
}
