/*
 * Backs a dropdown of CityTownItem entries with a "Seçiniz" placeholder at row 0, shifting each
 * real item up one index. Each row shows the item's getItemText(), and every getView call inflates
 * a new row instead of reusing the given view.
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

public class CityListAdapter extends BaseAdapter {

    private List<CityTownItem> cities;
    private Context mContext;
    private LayoutInflater mInflater;

    public CityListAdapter(Context context, List<CityTownItem> cities) {
        mContext = context;
        this.cities = cities;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count is one more than the list size because of the placeholder, so an empty list
        // yields one row.
        return cities.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        if (i == 0)
            return new CityTownItem();
        return cities.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        view = mInflater.inflate(R.layout.row_city, null);
        holder.cityTV = view.findViewById(R.id.cityTV);

        String text = "Seçiniz";
        if (i != 0) {
            // Index i maps to cities.get(i - 1), so row 1 shows the first city.
            text = cities.get(i - 1).getItemText();
        }

        holder.cityTV.setText(text);

        return view;
    }

    private class ViewHolder {
        TextView cityTV;
    }
}
