/*
 * Backs a checkout list in which every product gets its own row, followed by three fixed rows: a
 * totals row, a pickup/delivery switch and a continue button. getView picks the row type by
 * comparing the position with the product count, and it inflates a new view on every call. A
 * product's delete button removes that product from the shared list, rebuilds the three totals
 * from the application's cart, redraws the list, and closes the activity once no product is left.
 * The switch keeps its position across redraws because the adapter holds on to the last seek bar
 * it built and copies that progress into the next one.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomListAdapter3 extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list object, so the deletions
     * below change the caller's list as well.
     */
    ArrayList<Product> customListDataModelArrayList = new ArrayList<Product>();
    LayoutInflater layoutInflater = null;
    ViewHolder viewHolder = null;
    Activity activity;

    /**
     * The totals row reads this list by index: 0 is the subtotal, 1 the tax and 2 the total, so it
     * needs at least three entries.
     */
    ArrayList<Total> data;

    SeekBar seekBar;
    TextView delivery;
    TextView pickup;
    ViewHolder2 viewHolder2 = null;
    View.OnClickListener listener;


    public CustomListAdapter3(Activity activity, ArrayList customListDataModelArrayList,ArrayList<Total> data,View.OnClickListener listener) {
        super();
        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.data = data;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener =listener;

    }

    @Override
    public int getCount() {
        // The product rows come first, then three fixed rows. With 2 products the count is 5: rows
        // 0 and 1 are products, 2 is the totals, 3 is the switch and 4 is the button.
        return customListDataModelArrayList.size() + 3;
    }

    @Override
    public Object getItem(int i) {
        // Only product positions have a list entry; the last three positions have no item behind
        // them.
        return customListDataModelArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        // The convertView passed in is never reused, so each call inflates a fresh row of the kind
        // chosen by these position checks.
        if (pos < customListDataModelArrayList.size()) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.checkout_list_item, null);
            viewHolder.itemName = (TextView) view.findViewById(R.id.checkout_item_name);
            viewHolder.userOptions = (TextView) view.findViewById(R.id.checkout_user_options);
            viewHolder.itemPrice = (TextView) view.findViewById(R.id.checkout_item_price);
            viewHolder.image_view = (ImageView) view.findViewById(R.id.itemImage);
            viewHolder.delete = (ImageButton) view.findViewById(R.id.deleteItem);
            view.setTag(viewHolder);
            viewHolder.itemName.setText(customListDataModelArrayList.get(pos).name);
            // The price is stored as text, parsed, and shown with two decimals, so "12.5" displays
            // as "12.50". Text that is not a number throws NumberFormatException here.
            double cal = Double.parseDouble(customListDataModelArrayList.get(pos).getPrice());
            viewHolder.itemPrice.setText(String.format("%.2f", cal));
            viewHolder.image_view.setImageBitmap(customListDataModelArrayList.get(pos).img);
            if(!customListDataModelArrayList.get(pos).isNoOptions()){
                viewHolder.userOptions.setText(customListDataModelArrayList.get(pos).getOptionChoiceText());
            }else{
                viewHolder.userOptions.setText("");
                viewHolder.userOptions.setVisibility(View.GONE);

            }

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // pos was captured when this row was built. Removing the item shifts later
                    // items down, and notifyDataSetChanged rebuilds every row so each delete
                    // button captures its new position.
                    customListDataModelArrayList.remove(pos);
                    // The totals come from the application's cart, not from this list, and a new
                    // list replaces the field so the totals row shows the new values on the
                    // redraw.
                    data = new ArrayList<>();
                    data.add(new Total("Subtotal",((MyApplication)activity.getApplication()).theCart.getSubtotalString()));
                    data.add(new Total("Tax", ((MyApplication)activity.getApplication()).theCart.getTaxString()));
                    data.add(new Total("Total", ((MyApplication)activity.getApplication()).theCart.getTotalString()));

                    notifyDataSetChanged();
                    if (customListDataModelArrayList.size() == 0)
                    {
                        activity.finish();

                    }
                }
            });

        }else if(pos == customListDataModelArrayList.size()){
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.checkout_list_total, null);
            viewHolder.subtotal = (TextView) view.findViewById(R.id.subtotalText);
            viewHolder.tax = (TextView) view.findViewById(R.id.taxText);
            viewHolder.total = (TextView) view.findViewById(R.id.totalText);
            viewHolder.serviceFee = (TextView) view.findViewById(R.id.serviceFee);
            // Subtotal and tax are shown as given. The total gets an "HTG " prefix, and the
            // service fee is always "0.00".
            viewHolder.subtotal.setText(data.get(0).totalPrice);
            viewHolder.tax.setText(data.get(1).totalPrice);
            viewHolder.total.setText("HTG "+data.get(2).totalPrice);
            viewHolder.serviceFee.setText("0.00");


            viewHolder.subtotalLabel = (TextView)view.findViewById(R.id.textView6);
            viewHolder.taxLabel = (TextView)view.findViewById(R.id.textView4);
            viewHolder.serviceFeeLabel = (TextView)view.findViewById(R.id.textView22);

            //Total Screen
            viewHolder.subtotalLabel.setText(Language.s50Text);
            viewHolder.taxLabel.setText(Language.s52Text);
            viewHolder.serviceFeeLabel.setText(Language.s51Text);


        }else if(pos == customListDataModelArrayList.size()+1) {

            // Color.parseColor throws IllegalArgumentException if either settings string is not a
            // valid color.
            final String col = Settings.dominantColor;
            final String col2 = Settings.textColor;

            // viewHolder2 is a field, not a local, so the listeners below act on whichever switch
            // row was built most recently.
            viewHolder2 = new ViewHolder2();
            view = layoutInflater.inflate(R.layout.checkout_delivery_pickup_list, null);

            viewHolder2.seekBar = (SeekBar) view.findViewById(R.id.seekBar2);
            // The adapter keeps references to the most recently built switch row, which takes
            // the position of the one it replaces.
            int progress = seekBar == null ? viewHolder2.seekBar.getProgress() : seekBar.getProgress();
            seekBar = viewHolder2.seekBar;
            // itemName and pickup are the same view (textView8), and itemPrice and delivery are
            // the same view (textView9).
            viewHolder2.itemName = (TextView) view.findViewById(R.id.textView8);
            viewHolder2.itemPrice = (TextView) view.findViewById(R.id.textView9);

            pickup = (TextView) view.findViewById(R.id.textView8);
            delivery = (TextView) view.findViewById(R.id.textView9);
            // Entry 0 of deliveryMethods labels the pickup side and entry 1 labels the delivery
            // side.
            pickup.setText(Settings.deliveryMethods[0]);
            delivery.setText(Settings.deliveryMethods[1]);



            viewHolder2.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Only the two end values recolor the labels. At 100 the delivery side is
                    // highlighted in the dominant color, at 0 the pickup side is; values in
                    // between leave the colors as they were.
                    if (i == 100) {
                        // color when clicked
                        viewHolder2.itemPrice.setTextColor(Color.parseColor(col2));
                        viewHolder2.itemPrice.setBackgroundColor(Color.parseColor(col));

                        viewHolder2.itemName.setTextColor(Color.BLACK);
                        viewHolder2.itemName.setBackgroundColor(Color.WHITE);


                    }
                    else if (i == 0) {
                        viewHolder2.itemName.setTextColor(Color.parseColor(col2));
                        viewHolder2.itemName.setBackgroundColor(Color.parseColor(col));

                        viewHolder2.itemPrice.setTextColor(Color.BLACK);
                        viewHolder2.itemPrice.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the bar snaps to the nearer end: below 50 goes to 0, and 50 or
                    // more goes to 100, so releasing at 62 gives 100. That setProgress then
                    // triggers onProgressChanged, which recolors the labels.
                    if (seekBar.getProgress() < 50)
                        viewHolder2.seekBar.setProgress(0);
                    else
                        viewHolder2.seekBar.setProgress(100);

                }
            });


            // Progress is restored after the listener is attached, so a changed value recolors the
            // labels to match.
            viewHolder2.seekBar.setProgress(progress);
            // Tapping a label moves the bar to that label's end, and the change listener applies
            // the colors.
            pickup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder2.seekBar.setProgress(0);
                }
            });
            delivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder2.seekBar.setProgress(100);
                }
            });


        }else if (pos == customListDataModelArrayList.size() + 2) {
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.button_in_list, null);
            final String col = Settings.dominantColor;
            final String col2 = Settings.textColor;
            //Checkout button
            viewHolder.continueButton = (Button)view.findViewById(R.id.addToOrder);
            viewHolder.continueButton.setText(Language.s12Text);
            viewHolder.continueButton.setTextColor(Color.parseColor(col2));
            viewHolder.continueButton.setBackgroundColor(Color.parseColor(col));
            // The click handler comes from the caller; this adapter does not handle checkout
            // itself.
            viewHolder.continueButton.setOnClickListener(listener);
        }

        return view;
    }

    /**
     * Holds the views of the product, totals and button rows. Only product rows store it as the
     * view's tag.
     */
    private static class ViewHolder {
        TextView itemName;
        TextView userOptions;
        TextView itemPrice;
        ImageView image_view;
        ImageButton delete;
        TextView subtotal;
        TextView tax;
        TextView total;
        TextView serviceFee;
        Button continueButton;

         TextView subtotalLabel;
         TextView taxLabel;
         TextView serviceFeeLabel;


    }

    /**
     * Holds the views of the pickup/delivery switch row.
     */
    private static class ViewHolder2{

        TextView itemName;
        TextView itemPrice;

        ImageView image_view;

        SeekBar seekBar;


    }

}
