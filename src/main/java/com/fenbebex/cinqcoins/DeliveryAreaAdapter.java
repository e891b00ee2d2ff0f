/*
 * Supplies the delivery-area grid with one button per area, labeled with the area's name and its
 * computed price.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DeliveryAreaAdapter extends BaseAdapter {

    /**
     * The same list object the activity fills, so indexes here match the activity's click handler.
     */
    ArrayList<DeliveryArea> areas;
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;

    Activity activity;



    public DeliveryAreaAdapter(Activity activity, ArrayList<DeliveryArea> areas) {
        super();
        this.activity = activity;
        this.areas = areas;

        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int i) {
        return areas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        // "739", "796" and any other restoId use the same layout.
        String restoId  = ((MyApplication) activity.getApplication()).restoId;


        // A new holder and a new view are made on every call; the convertView passed in is not
        // reused.
        viewHolder = new ViewHolder();

        if(restoId.equals("739"))
        {
            view = layoutInflater.inflate(R.layout.haiku_grid_button, null);

        }
        else if(restoId.equals("796"))
        {
            view = layoutInflater.inflate(R.layout.haiku_grid_button, null);

        }
        else
        {
            view = layoutInflater.inflate(R.layout.haiku_grid_button, null);
        }


        viewHolder.areaButton = (TextView)view.findViewById(R.id.areaButton);
        // The price is appended with Double's default text form, so an area "Centre" priced 100.0
        // shows "Centre HTG100.0".
        viewHolder.areaButton.setText(areas.get(pos).areaName+" HTG"+areas.get(pos).price);
        return view;
    }

    private static class ViewHolder {
        TextView areaButton;

    }

}
