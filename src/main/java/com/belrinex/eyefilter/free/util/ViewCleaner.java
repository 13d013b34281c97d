/*
 * Clears the view itself first and then recurses depth-first into each child of a ViewGroup, so
 * the whole tree under the given view is released in one call.
 */
package com.belrinex.eyefilter.free.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a view tree's drawables and listeners, so a destroyed screen holds on to nothing.
 */
public class ViewCleaner {

    public static void clear(View view) {
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView refuses a click listener, even a null one.
        if (!(view instanceof AdapterView)) {
            view.setOnClickListener(null);
        }
        view.setOnTouchListener(null);
        // Only children currently attached are visited, and the recursion goes as deep as the
        // tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clear(group.getChildAt(i));
            }
        }
    }
}
