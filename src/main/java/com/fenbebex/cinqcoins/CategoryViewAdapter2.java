package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The six sides, in the order of CategoryViewActivity2's ids and named as the menus name them,
 * then a seventh cell that goes on without a side.
 */
public class CategoryViewAdapter2 extends CategoryViewAdapter {

    public static final String[] SIDES = {"Riz Collé", "Riz Blanc", "Banane Pesée", "Frites", "Salade", "Mayi Moulen"};

    public CategoryViewAdapter2(Activity activity) {
        super(activity, new ProductHolder[0]);
    }

    @Override
    public int getCount() {
        return SIDES.length + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.category_grid_button_acra, null);
        ((TextView) view.findViewById(R.id.gridText)).setText(position < SIDES.length ? SIDES[position] : "Suivant");
        return view;
    }
}
