/*
 * Feeds the flash widget style list in WidgetFlashList. It builds rows from FlashItem entries
 * through option_widget_flash_row, and caches their views in a ViewHolder kept as the row's tag.
 * The row at the position stored by Main.settings.getFlashWidgetStyle() gets the check mark and
 * the focused icon. The items list is static and shared by all instances, so each constructor call
 * replaces it.
 */
package com.belrinex.eyefilter.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FlashListAdapter extends BaseAdapter {
    private static ArrayList<FlashItem> items;
    private LayoutInflater inflater;

    public FlashListAdapter(Context context, ArrayList<FlashItem> results) {
        items = results;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read per bind so a style saved elsewhere shows up on the next redraw.
        int selected = Main.settings.getFlashWidgetStyle();

        ViewHolder holder;
        // Views are only looked up when a row is first inflated. Recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.option_widget_flash_row, null);

            holder = new ViewHolder();
            holder.label = convertView.findViewById(
                    R.id.txtWidgetIconName);
            holder.background = convertView
                    .findViewById(R.id.imgWidgetListBg);
            holder.icon = convertView.findViewById(
                    R.id.imgWidgetListIcon);
            holder.checkMark = convertView.findViewById(
                    R.id.imgWidgetCheck);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every property is set in both branches so a recycled row never keeps a stale check mark
        // or icon.
        if (position == selected) {
            holder.checkMark.setVisibility(View.VISIBLE);
            holder.checkMark.setBackgroundResource(R.drawable.check);
            holder.icon.setBackgroundResource(R.drawable.widget_icon_2_foc);
        } else {
            holder.checkMark.setVisibility(View.GONE);
            holder.checkMark.setBackgroundResource(R.drawable.check);
            holder.icon.setBackgroundResource(R.drawable.widget_icon_2);
        }

        holder.label.setText(items.get(position).getLabel());
        // buildItems assigns bgIndex as position + 1, so row 0 maps to element 0. The list needs
        // at least as many backgrounds as rows.
        holder.background.setBackgroundResource(ThemeStyles.widgetListBackgrounds[items.get(position).getBgIndex() - 1]);
        return convertView;
    }

    static class ViewHolder {
        TextView label;
        ImageView background;
        ImageView icon;
        ImageView checkMark;
    }
}
