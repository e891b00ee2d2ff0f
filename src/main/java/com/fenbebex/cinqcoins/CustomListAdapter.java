/*
 * Backs a single-column product detail list: row 0 shows the product image, row 1 its name, price
 * and a quantity stepper, and, when the product has options, row 2 is a header followed by one row
 * per option, ending with a button row. The stepper keeps the chosen quantity in finalQty, which
 * the three addToCart variants read to add that many references to the same Product to the cart
 * held by MyApplication. The fromMenu and accomp flags given to the constructor pick which variant
 * the button runs. A background task fetches the product image and caches it in img, so row 0
 * built after the download finishes skips the fetch.
 */
package com.fenbebex.cinqcoins;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter{
    /**
     * Option data behind the option rows; the constructor replaces this initial empty list with
     * the caller's list. In the options layout, list index i is shown at row i + 3.
     */
    ArrayList<ProductOption> customListDataModelArrayList = new ArrayList<ProductOption>();
    LayoutInflater layoutInflater = null;
    /**
     * Shared across all rows and replaced by a new holder on each getView call, so after any call
     * it points at the holder of the row built last.
     */
    ViewHolder viewHolder = null;
    Activity activity;
    Product product;
    /**
     * Quantity chosen in row 1's stepper. It starts at 1 and is read by the addToCart methods when
     * the button is pressed.
     */
    int finalQty;

    View.OnClickListener listener;
    /**
     * Compared with "0" before anything is added; that value blocks the add and shows a message
     * instead.
     */
    String isOpen;
    /**
     * Activity that addToCart opens after the confirmation dialog; when null, the current activity
     * is finished instead.
     */
    Class nextActivity;
    ArrayList products;
    Boolean accomp, incrementEntree, fromMenu;

    /**
     * Cached scaled image, set by DownloadImageTask; while null, building row 0 starts a download.
     */
    Bitmap img;
    /**
     * Loading indicator of the row 0 built most recently, hidden by DownloadImageTask when its
     * image arrives.
     */
    ImageView loadingItem;

    /**
     * Stores the caller's lists and flags without copying them, so the adapter and the caller
     * share the same list objects.
     */
    public CustomListAdapter(Activity activity, ArrayList customListDataModelArrayList, Product product, View.OnClickListener listener2, String isOpen, Class act, ArrayList products, Boolean accomp, Boolean incrementEntree, Boolean fromMenu){
        this.activity = activity;
        this.customListDataModelArrayList = customListDataModelArrayList;
        this.layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.finalQty = 1;
        this.product = product;
        this.listener = listener2;
        this.isOpen = isOpen;
        this.nextActivity = act;
        this.products = products;
        this.accomp = accomp;
        this.incrementEntree = incrementEntree;
        this.fromMenu = fromMenu;
    }

    @Override
    public int getCount() {
        // one extra row for the options header when the product has options
        if ( product.options.size() > 0 ) {
            // Example with three options: 3 + 4 gives 7 rows, with the image at 0, name and price
            // at 1, the header at 2, options at 3 to 5 and the button at 6.
            return customListDataModelArrayList.size() + 4;
        }
        else {
            // With an empty list this gives 3 rows: image, name and price, and the button at
            // position 2, which is where prepareGetView2 puts it.
            return customListDataModelArrayList.size() + 3;
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the backing list by row position directly, with no row offset applied.
        return customListDataModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The product's own options list decides which of the two row layouts is used.
        if ( product.options.size() > 0 ) {
            return prepareGetView(position, convertView, parent);
        }
        else {
            return prepareGetView2(position, convertView, parent);
        }

    }

    /**
     * Builds one row of the layout that has options, choosing it by position. Rows 0 to 2 and the
     * last row are fixed; every other position is an option row.
     */
    public View prepareGetView(int position, View convertView, ViewGroup parent) {

        // The adapter reports a single view type, but its rows use different layouts. Dropping the
        // recycled view forces a fresh inflate, so no row is built on top of a view from another
        // layout.
        convertView = null;

        if (position == 0) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.product_image, null);

            viewHolder.image_view = (ImageView) convertView.findViewById(R.id.itemPic);
            viewHolder.loading = (ImageView) convertView.findViewById(R.id.loadingItemPic);

            // Kept on the adapter so DownloadImageTask can hide this indicator once the bitmap is
            // ready.
            this.loadingItem = viewHolder.loading;

            // With no cached image, a download starts and the indicator stays visible until it
            // finishes. A cached image is shown at once, and the indicator is hidden.
            if (img == null) {
                new DownloadImageTask(viewHolder.image_view).execute(product.imgUrl);

            }
            else {
                viewHolder.image_view.setImageBitmap(img);
                viewHolder.loading.setVisibility(View.INVISIBLE);
            }

        }
        else if (position == 1) {

            viewHolder = new ViewHolder();

            // A non-empty description selects the layout with a description field. An empty one
            // uses the layout without it.
            if (!product.description.equals("")) {
                convertView = layoutInflater.inflate(R.layout.product_name_price, null);
                viewHolder.tv_discription = (TextView) convertView.findViewById(R.id.item_description);
                viewHolder.tv_discription.setText(product.description);
            }
            else {
                convertView = layoutInflater.inflate(R.layout.product_name_price2, null);
            }

            viewHolder.minus = (Button) convertView.findViewById(R.id.minus);
            viewHolder.plus = (Button) convertView.findViewById(R.id.plus);
            viewHolder.qty = (TextView) convertView.findViewById(R.id.itemQty);
            // Seeding the count from finalQty lets a rebuilt row show the quantity already chosen,
            // not reset to 1.
            viewHolder.qty.setText("" + finalQty);

            // The listeners look up the quantity text in this row's own view, because the shared
            // viewHolder field may point at another row's holder by the time they fire.
            final View capturedView = convertView;

            viewHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    viewHolder.qty = (TextView) capturedView.findViewById(R.id.itemQty);
                    int qtyInt = Integer.valueOf(viewHolder.qty.getText().toString());

                    // The quantity never drops below 1: a count of 3 becomes 2, but a count of 1
                    // stays 1.
                    if (qtyInt > 1) {
                        qtyInt--;
                    }

                    // Writing finalQty here is what carries the stepper's value to addToCart.
                    finalQty = qtyInt;
                    viewHolder.qty.setText("" + qtyInt);
                }}
            );

            viewHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.qty = (TextView) capturedView.findViewById(R.id.itemQty);
                    int qtyInt = Integer.valueOf(viewHolder.qty.getText().toString());
                    // There is no upper bound; each press adds one to the displayed count.
                    qtyInt++;

                    finalQty = qtyInt;
                    viewHolder.qty.setText("" + qtyInt);
                }
            });

            viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.itemPrice);

            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;

            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            viewHolder.itemPrice.setBackgroundColor(Color.parseColor(dominantColor));
            viewHolder.itemPrice.setTextColor(Color.parseColor(textColor));



            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);

            viewHolder.itemName.setText(product.name);
            // The price is padded with spaces on both sides, so a price of "250" shows as "    HTG
            // 250    ".
            viewHolder.itemPrice.setText("    HTG " + product.getPrice() + "    ");

            // getPrice must return an integer string for parseInt. A price of 0 hides the label,
            // and INVISIBLE keeps its space in the layout.
            if (Integer.parseInt(product.getPrice()) == 0) {
                viewHolder.itemPrice.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.itemPrice.setVisibility(View.VISIBLE);
            }

        }
        else if (position == 2) {

            //Create viewHolder pair
            viewHolder = new ViewHolder();

            // Header row between the stepper row and the option rows, drawn in the application's
            // theme colors.
            convertView = layoutInflater.inflate(R.layout.options_sides_header, null);
            TextView itemName = (TextView)convertView.findViewById(R.id.item_description);
            itemName.setText(Language.s49Text);

            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;
            convertView.setBackgroundColor(Color.parseColor(dominantColor));
            itemName.setTextColor(Color.parseColor(textColor));

            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);
        }
        else if (position == customListDataModelArrayList.size() + 3) {

            //Create viewHolder pair
            viewHolder = new ViewHolder();

            // Last row of the options layout, at list size + 3: the button that adds the product
            // to the cart.
            convertView = layoutInflater.inflate(R.layout.button_in_list, null);

            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;

            // Find our buttons
            viewHolder.addToOrder = (Button) convertView.findViewById(R.id.addToOrder);
            viewHolder.addToOrder.setText(Language.s5Text);
            viewHolder.addToOrder.setTextColor(Color.parseColor(textColor));
            viewHolder.addToOrder.setBackgroundColor(Color.parseColor(dominantColor));


            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);

            // This label replaces the Language.s5Text set above, so the button shows this literal
            // text.
            viewHolder.addToOrder.setText("Continuer");
            viewHolder.addToOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // fromMenu is checked first and wins over accomp. When it is false, accomp
                    // picks between addToCart2 and addToCart.
                    if (fromMenu) {
                        addToCart3();
                        return;
                    }

                    if (accomp) {
                        addToCart2();
                    }
                    else {
                        addToCart();
                    }

                }
            });
        }
        else {

            // Rows 0 to 2 come before the options, so row 3 maps to option 0 and row 5 to option
            // 2.
            int choice_pos = position - 3;

            //Create viewHolder pair
            viewHolder = new ViewHolder();

            //Create layout from the list row cell
            convertView = layoutInflater.inflate(R.layout.list_rowcell, null);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.itemName);
            viewHolder.tv_discription = (TextView) convertView.findViewById(R.id.optionChoiceText);

            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);

            // Required options get the Language.s79Text marker after their name; the text under
            // the name is the option's current choice.
            if (customListDataModelArrayList.get(choice_pos).required) {
                viewHolder.tv_name.setText(customListDataModelArrayList.get(choice_pos).name + " (" + Language.s79Text + ")");
            } else {
                if (viewHolder.tv_name != null) {
                    viewHolder.tv_name.setText(customListDataModelArrayList.get(choice_pos).name);
                }
            }

            if (viewHolder.tv_discription != null) {
                viewHolder.tv_discription.setText(
                        customListDataModelArrayList.get(choice_pos).getUserChoiceText()
                );
            }
        }

        return convertView;

    }

    /**
     * Builds rows for a product without options: the image and the name, price and quantity rows
     * as in prepareGetView, then the button at list size + 2 with the same click routing.
     */
    public View prepareGetView2(int position, View convertView, ViewGroup parent) {

        if (position == 0) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.product_image, null);

            viewHolder.image_view = (ImageView) convertView.findViewById(R.id.itemPic);
            viewHolder.loading = (ImageView) convertView.findViewById(R.id.loadingItemPic);

            this.loadingItem = viewHolder.loading;

            if (img == null) {
                new DownloadImageTask(viewHolder.image_view).execute(product.imgUrl);
            }
            else {
                viewHolder.image_view.setImageBitmap(img);
                viewHolder.loading.setVisibility(View.INVISIBLE);
            }

        }
        else if (position == 1) {

            viewHolder = new ViewHolder();

            if (!product.description.equals("")) {
                convertView = layoutInflater.inflate(R.layout.product_name_price, null);
                viewHolder.tv_discription = (TextView) convertView.findViewById(R.id.item_description);
                viewHolder.tv_discription.setText(product.description);
            }
            else {
                convertView = layoutInflater.inflate(R.layout.product_name_price2, null);
            }

            viewHolder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            viewHolder.itemPrice = (TextView) convertView.findViewById(R.id.itemPrice);

            viewHolder.minus = (Button) convertView.findViewById(R.id.minus);
            viewHolder.plus = (Button) convertView.findViewById(R.id.plus);
            viewHolder.qty = (TextView) convertView.findViewById(R.id.itemQty);
            viewHolder.qty.setText("" + finalQty);

            final View capturedView = convertView;

            viewHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    viewHolder.qty = (TextView) capturedView.findViewById(R.id.itemQty);
                    int qtyInt = Integer.valueOf(viewHolder.qty.getText().toString());

                    if (qtyInt > 1) {
                        qtyInt--;
                    }

                    finalQty = qtyInt;
                    viewHolder.qty.setText("" + qtyInt);
                }}
            );

            viewHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.qty = (TextView) capturedView.findViewById(R.id.itemQty);
                    int qtyInt = Integer.valueOf(viewHolder.qty.getText().toString());
                    qtyInt++;

                    finalQty = qtyInt;
                    viewHolder.qty.setText("" + qtyInt);
                }
            });

            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;

            viewHolder.itemPrice.setBackgroundColor(Color.parseColor(dominantColor));
            viewHolder.itemPrice.setTextColor(Color.parseColor(textColor));

            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);

            viewHolder.itemName.setText(product.name);
            viewHolder.itemPrice.setText("    HTG " + product.getPrice() + "    ");

            // As in the options layout, a zero integer price hides the price label.
            if (Integer.parseInt(product.getPrice()) == 0) {
                viewHolder.itemPrice.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.itemPrice.setVisibility(View.VISIBLE);
            }

        }
        else if (position == customListDataModelArrayList.size() + 2) {

            //Create viewHolder pair
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.button_in_list, null);

            String dominantColor = ((MyApplication) activity.getApplication()).dominantColor;
            String textColor = ((MyApplication)activity.getApplication()).textColor;

            // Find our buttons
            viewHolder.addToOrder = (Button) convertView.findViewById(R.id.addToOrder);
            viewHolder.addToOrder.setText(Language.s5Text);
            viewHolder.addToOrder.setTextColor(Color.parseColor(textColor));
            viewHolder.addToOrder.setBackgroundColor(Color.parseColor(dominantColor));


            //Link viewHolder pair to view item
            convertView.setTag(viewHolder);

            viewHolder.addToOrder.setText("Continuer");
            viewHolder.addToOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (fromMenu) {
                        addToCart3();
                        return;
                    }

                    if (accomp) {
                        addToCart2();
                    }
                    else {
                        addToCart();
                    }

                }
            });
        }

        return convertView;

    }

    /**
     * Guards run in order: required choices first (a toast), then the open check (a dialog);
     * either one returns before anything reaches the cart.
     */
    public void addToCart() {

        // Here are all the necessary checks.
        if ( product.isRequiredCheckOk() == false ) {
            Toast.makeText(activity.getApplicationContext(), Language.s7Text, Toast.LENGTH_LONG).show();
            return;
        }

        if (isOpen.equals("0")) {
            showMessage(Language.s6Text);
            return;
        }

        // The product is added to the cart before the dialog appears. Leaving the dialog without
        // pressing OK still leaves the items in the cart.
        // Each unit is the same product object, so it is tagged once: tagging it again would
        // number its instructions a second time.
        ((MyApplication) activity.getApplication()).theCart.tagProduct(product);
        // The loop starts at 1, so it adds finalQty − 1 references on top of the tagProduct call:
        // a quantity of 3 adds two, and a quantity of 1 adds none.
        for (int i = 1; i < finalQty; i++) {
            ((MyApplication) activity.getApplication()).theCart.products.add(product);
        }

        AlertDialog.Builder builder;

        // From Lollipop onward the dialog uses the Material alert theme; older systems get the
        // builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle(Language.s9Text)
                .setMessage(product.name + Language.s8Text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The product list and the incrementEntree flag go to the next activity as
                // Serializable extras. The current activity is not finished on this path, so it
                // stays on the back stack.
                if (nextActivity != null) {
                    Intent i = new Intent(activity, nextActivity);
                    i.putExtra("products", products);
                    i.putExtra("incrementEntree", incrementEntree);
                    activity.startActivity(i);
                }
                else {
                    activity.finish();
                }

            }
        });


        builder.show();
    }

    /**
     * Same guards and cart additions as addToCart, but pressing OK always finishes the activity;
     * it never opens nextActivity.
     */
    public void addToCart2() {

        // Here are all the necessary checks.
        if ( product.isRequiredCheckOk() == false ) {
            Toast.makeText(activity.getApplicationContext(), Language.s7Text, Toast.LENGTH_LONG).show();
            return;
        }

        if (isOpen.equals("0")) {
            showMessage(Language.s6Text);
            return;
        }

        // Each unit is the same product object, so it is tagged once: tagging it again would
        // number its instructions a second time.
        ((MyApplication) activity.getApplication()).theCart.tagProduct(product);
        for (int i = 1; i < finalQty; i++) {
            ((MyApplication) activity.getApplication()).theCart.products.add(product);
        }

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle(Language.s9Text)
                .setMessage(product.name + Language.s8Text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();

            }
        });


        builder.show();
    }

    /**
     * Adds the product without calling tagProduct. OK then finishes the activity.
     */
    public void addToCart3() {

        // Here are all the necessary checks.
        if ( product.isRequiredCheckOk() == false ) {
            Toast.makeText(activity.getApplicationContext(), Language.s7Text, Toast.LENGTH_LONG).show();
            return;
        }

        if (isOpen.equals("0")) {
            showMessage(Language.s6Text);
            return;
        }

        // The loop starts at 0, so this adds exactly finalQty references: a quantity of 2 adds
        // two.
        for (int i = 0; i < finalQty; i++) {
            ((MyApplication) activity.getApplication()).theCart.products.add(product);
        }

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle(Language.s9Text)
                .setMessage(product.name + Language.s8Text);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();

            }
        });


        builder.show();
    }

    /**
     * Shows a dialog with a fixed "Alert" title and the given message.
     */
    public void showMessage(String m) {

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setTitle("Alert")
                .setMessage(m);

        // The listener is empty; pressing OK only closes the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.show();
    }

    /**
     * One holder type serves every row kind. Each row fills only the fields its layout has, and
     * the others stay null.
     */
    private static class ViewHolder {

        TextView tv_name;
        TextView tv_discription;


        TextView itemName;
        TextView itemPrice;
        Button addToOrder;
        Button minus;
        Button plus;
        TextView qty;

        ImageView image_view;
        ImageView loading;
    }

    /**
     * Fetches the product image off the main thread and shows it, scaled, in the given ImageView.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap thisImg = null;
            // try-with-resources closes the stream whether or not decoding succeeds.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                thisImg = BitmapFactory.decodeStream(in);
            }
            catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return thisImg;
        }

        protected void onPostExecute(Bitmap result) {

            // download failed, nothing to scale
            if (result == null) {
                // On failure the indicator stays visible and img stays null, so the next time row
                // 0 is built another download starts.
                return;
            }

            //create scaled bitmap around the phones width and the specified height

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


            final int height = metrics.heightPixels;
            final int width = metrics.widthPixels;

            // Scaled to screen width plus 110 by half the screen height, ignoring the source
            // aspect ratio: on a 1080×1920 screen the result is 1190×960.
            img = Bitmap.createScaledBitmap(result,width+110,height/2,true);
            // The scaled bitmap is cached in the adapter and also stored on the product.
            product.img = img;

            bmImage.setImageBitmap(img);
            // Hides whatever indicator row 0 last stored, which is not always the one next to
            // bmImage.
            loadingItem.setVisibility(View.INVISIBLE);
        }
    }
}
