/*
 * Tracks one order by polling its status. A missing or empty order number shows a message and
 * closes the screen. Otherwise the number is stored as the application's refId and shown on
 * screen. A Runnable posted to a Handler then sends a status request and reschedules itself every
 * 5000 ms. Status stops the loop on the answer "complete", and onDestroy stops it when the screen
 * goes away.
 */
package com.fenbebex.cinqcoins;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


/**
 * Follows one order, asking its state every 5 seconds until the restaurant has accepted it. The
 * order number it is given is kept as the last order placed, which the account screen tracks.
 */
public class TrackOrderActivity extends AppCompatActivity {
    TextView orderStatus;
    String orderNumber;
    Handler handler;
    Runnable myRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);
        orderStatus = (TextView) findViewById(R.id.orderStatus);
        orderNumber = getIntent().getStringExtra("orderNumber");

        // On this path no handler is created, which is why onDestroy checks handler for null.
        if (orderNumber == null || orderNumber.equals("")) {
            new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle(Language.s77Text)
                    .setMessage(Language.s78Text)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        ((MyApplication) getApplication()).refId = orderNumber;
        ((TextView) findViewById(R.id.orderNumber)).setText(Language.s80Text + orderNumber);
        orderStatus.setText(Language.s68Text);

        handler = new Handler();
        myRunnable = new Runnable() {
            public void run() {
                new Status().execute("https://orders.example/mobile-app/v1/getOrderStatus.php?inc=" + orderNumber);
                // Rescheduled whatever the answer, so a request goes out every 5 seconds even if
                // the previous one has not returned.
                handler.postDelayed(this, 5000);
            }
        };
        // The first request goes out at once rather than after 5 seconds.
        handler.post(myRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future polls; a request already in flight still finishes.
        if (handler != null) handler.removeCallbacks(myRunnable);
    }

    private class Status extends GetTask {
        protected void onPostExecute(String result) {
            // Only the exact text "complete" ends polling; any other answer, including errors,
            // keeps it going.
            if ("complete".equals(result)) {
                // Removing the pending run stops the loop, so the accepted text is set once.
                handler.removeCallbacks(myRunnable);
                orderStatus.setText(Language.s69Text);
            }
        }
    }
}
