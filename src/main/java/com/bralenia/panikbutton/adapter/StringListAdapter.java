/*
 * Presents a list of strings with a fixed placeholder, "Seçiniz", placed before them. The count is
 * one more than the list size, and positions after 0 map to items[position - 1]. getItem and
 * getView use the same mapping, so the text a row shows always matches the item it returns.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralenia.panikbutton.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> items;


    public StringListAdapter(Context c, List<String> items) {
        mContext = c;
        this.items = items;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra 1 is the placeholder row; an empty list still gives a count of 1.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return "Seçiniz";
        }
        // Shifted by one for the placeholder; for example, with items [A, B], position 2 returns
        // B.
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        // Inflates row_city on every call without reusing convertView; the holder is used only
        // inside this call to reach cityTV.
        convertView = mInflater.inflate(R.layout.row_city, null);

        String text = "";
        if (position == 0) {
            text = "Seçiniz";
        } else {
            text = items.get(position - 1);
        }
        holder.cityTV = (TextView) convertView.findViewById(R.id.cityTV);
        holder.cityTV.setText(text);
        return convertView;
    }

    private class ViewHolder {
        TextView cityTV;
    }
}
