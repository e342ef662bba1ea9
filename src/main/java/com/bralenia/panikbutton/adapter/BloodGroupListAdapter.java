/*
 * Backs a dropdown of blood group strings with a "Seçiniz" placeholder prepended at row 0, so each
 * real entry sits one index after its list index. Each getView call inflates a fresh row and does
 * not reuse the passed-in view.
 */
package com.bralenia.panikbutton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralenia.panikbutton.R;
import com.bralenia.panikbutton.network.model.CityTownItem;

import java.util.List;

public class BloodGroupListAdapter extends BaseAdapter {

    private List<String> bloodGroups;
    private Context mContext;
    private LayoutInflater mInflater;

    public BloodGroupListAdapter(Context context, List<String> bloodGroups) {
        mContext = context;
        this.bloodGroups = bloodGroups;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The extra row is the placeholder, so an empty list still shows one row.
        return bloodGroups.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Item 0 is an empty CityTownItem rather than a String, so callers cannot cast every item
        // to String.
        if (i == 0)
            return new CityTownItem();
        return bloodGroups.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // The city row layout is reused, and the blood group text goes into its cityTV.
        view = mInflater.inflate(R.layout.row_city, null);
        holder.bloodGroupTV = view.findViewById(R.id.cityTV);

        String text = "Seçiniz";
        if (i != 0) {
            text = bloodGroups.get(i - 1);
        }

        holder.bloodGroupTV.setText(text);

        return view;
    }

    private class ViewHolder {
        TextView bloodGroupTV;
    }
}
