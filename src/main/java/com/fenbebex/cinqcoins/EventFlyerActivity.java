/*
 * Shows one event flyer, downloaded from the intent's "imgUrl" extra, with a progress dialog that
 * stays until the download ends. The reservation button takes the application's colors and opens
 * reservations for a logged-in customer; otherwise it shows a message and opens login, passing the
 * restaurant and store ids. onResume re-reads the customer and restaurant id from the application,
 * so a return from login sees the current state when the button is next clicked.
 */
package com.fenbebex.cinqcoins;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;

public class EventFlyerActivity extends AppCompatActivity {
    Button makeReservation;
    String restoId;
    String storeId;
    ProgressDialog pd;
    Customer customer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_flyer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         customer = ((MyApplication)getApplication()).theCustomer;

        this.setTitle("");

        // Touching outside does not close the dialog; only the download task's onPostExecute
        // closes it.
        pd= new ProgressDialog(this);pd.setMessage("loading");pd.setCanceledOnTouchOutside(false); pd.show();

        ImageView imageView = (ImageView) findViewById(R.id.flyerImage);
        Intent intent = getIntent();
        new DownloadImageTask(imageView).execute(intent.getStringExtra("imgUrl"));
        this.restoId = ((MyApplication)getApplication()).restoId;
        this.storeId = ((MyApplication)getApplication()).storeId;
        String dominantColor = ((MyApplication)getApplication()).dominantColor;
        String textColor = ((MyApplication)getApplication()).textColor;
        makeReservation =(Button) findViewById(R.id.makeReservation);

        // For these two restaurant ids the button is hidden; INVISIBLE still keeps its space in
        // the layout.
        if(restoId.equals("417") || restoId.equals("474"))
            makeReservation.setVisibility(View.INVISIBLE);
        // Color.parseColor throws IllegalArgumentException if a color string from the application
        // object is invalid.
        makeReservation.setBackgroundColor(Color.parseColor(dominantColor));
        makeReservation.setTextColor(Color.parseColor(textColor));
        makeReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The customer field is read when the button is clicked, so the value refreshed in
                // onResume is the one checked.
                if(customer.isLoggin()) {
                    Intent intent = new Intent(EventFlyerActivity.this, ReservationActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please login in order to make your reservation.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EventFlyerActivity.this, LoginActivity.class);
                    intent.putExtra("restoId", restoId);
                    intent.putExtra("storeId", storeId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up whatever customer object the application holds now, for example after the login
        // screen returns.
        customer = ((MyApplication)getApplication()).theCustomer;
        restoId = ((MyApplication) getApplication()).restoId;
    }
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Try-with-resources closes the stream. Any failure while opening or decoding is
            // caught and leaves the bitmap null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // String.valueOf is used because getMessage can return null.
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * A null result leaves the image view empty. The dialog is closed whether the download
         * worked or not.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            pd.dismiss();

        }
    }
}
