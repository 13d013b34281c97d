/*
 * Adapts a list of QuickItem objects to Android's built-in one-line row layout, so each row's text
 * is the item's name rather than its toString.
 */
package com.belrinex.eyefilter.free;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each QuickItem as one row with its name.
 */
public class QuickAdapter extends ArrayAdapter<QuickItem> {

    public QuickAdapter(Context context, ArrayList<QuickItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent class inflates simple_list_item_1 or reuses convertView; that layout's root
        // is a TextView, so the cast holds.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getName());
        return row;
    }
}
