/*
 * Backs a grid of choice buttons, one per Choice. Positions listed in selected, stored as strings,
 * get the highlighted button layout, and all others get the plain one. Each label shows the
 * choice's name, plus its surcharge when the price is not zero.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CustomListAdapter2 extends BaseAdapter{
    ArrayList<Choice> customListDataModelArrayList = new ArrayList<Choice>();
    ArrayList<String> selected;
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    Activity activity;

    public CustomListAdapter2(Activity activity, ArrayList customListDataModelArrayList, ArrayList selected){
        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return customListDataModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return customListDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String restoId = ((MyApplication) activity.getApplication()).restoId;

        viewHolder = new ViewHolder();
        // Rows are always inflated fresh and never reuse the recycled view; a selected position
        // then replaces this plain view with the highlighted layout.
        convertView = layoutInflater.inflate(R.layout.haiku_grid_button, null);

        // selected holds positions as strings, so position 2 matches only the entry "2".
        if (selected.contains(String.valueOf(position))) {
            convertView = layoutInflater.inflate(R.layout.fouchet_grid_button, null);
        }

        viewHolder.areaButton = (TextView)convertView.findViewById(R.id.areaButton);

        convertView.setTag(viewHolder);

        DecimalFormat df = new DecimalFormat("#.##");
        // The price is parsed as a double, so parseDouble throws on text that is not a number.
        double db = Double.parseDouble(customListDataModelArrayList.get(position).price);

        // "#.##" drops trailing zeros: 25.50 shows as "Name + HTG 25.5" and 10.0 as "Name + HTG
        // 10". A zero price shows the name alone.
        if(db != 0){
            viewHolder.areaButton.setText(customListDataModelArrayList.get(position).name + " + HTG " + df.format(db));
        } else {
            viewHolder.areaButton.setText(customListDataModelArrayList.get(position).name);
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView areaButton;
        ImageView image_view;

    }
}
