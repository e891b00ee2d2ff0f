/*
 * Sends a reservation for the logged-in customer at the application's restoId, using three
 * free-text fields. Nothing is checked before sending. The answer, whether the server's text or
 * GetTask's error text, is shown as it comes in a dialog.
 */
package com.fenbebex.cinqcoins;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


/**
 * A reservation at the branch for the logged-in customer: day, time and number of people. The
 * server's answer is shown as it comes.
 */
public class ReservationActivity extends AppCompatActivity {
    EditText date, time, people;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);
        setTitle("Réservation");
        date = (EditText) findViewById(R.id.date);
        time = (EditText) findViewById(R.id.time);
        people = (EditText) findViewById(R.id.people);
        findViewById(R.id.reserveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The customer and restoId are read at tap time, not when the screen opens.
                MyApplication app = (MyApplication) getApplication();
                // Field values are sent untrimmed and may be empty; each is Uri-encoded, while
                // restoId is appended as is.
                new Send().execute("https://orders.example/mobile-app/v1/makeReservation.php?customer_id=" + Uri.encode(app.theCustomer.customerId)
                        + "&restoId=" + app.restoId + "&date=" + Uri.encode(date.getText().toString())
                        + "&time=" + Uri.encode(time.getText().toString()) + "&people=" + Uri.encode(people.getText().toString()));
            }
        });
    }

    private class Send extends GetTask {
        protected void onPostExecute(String result) {
            // Every answer reaches this dialog, errors included, so the user always sees some
            // reply.
            new AlertDialog.Builder(ReservationActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("Réservation")
                    .setMessage(result)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
