/*
 * Shows the logged-in customer's name and opens that customer's balance, badge and order-tracking
 * screens. The customer comes from the object shared through MyApplication. Every opened screen
 * also gets the application's refId as "orderNumber", read at the moment of the tap. Logout asks
 * for confirmation first, then replaces the shared customer with a new Customer and closes the
 * screen.
 */
package com.fenbebex.cinqcoins;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The logged-in customer's account: balance, badge, tracking of the last order, and logout.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle(Language.s4Text);
        // The name is read once here, so it does not change if theCustomer is replaced while this
        // screen stays open.
        Customer customer = ((MyApplication) getApplication()).theCustomer;
        ((TextView) findViewById(R.id.customerName)).setText(customer.fname + " " + customer.lname);

        Button balanceButton = (Button) findViewById(R.id.balanceButton);
        balanceButton.setText(Language.s31Text);
        open(balanceButton, BalanceActivity.class);
        open((Button) findViewById(R.id.badgeButton), BadgeActivity.class);
        open((Button) findViewById(R.id.trackOrderButton), TrackOrderActivity.class);

        findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(AccountActivity.this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(Language.s59Text)
                        .setMessage(Language.s60Text)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((MyApplication) getApplication()).theCustomer = new Customer();
                                finish();
                            }
                        })
                        .setNegativeButton(Language.s56Text, null)
                        .show();
            }
        });
    }

    /**
     * Wires one button to one screen. refId is read inside onClick, not here, so a tracker opened
     * later gets whatever order was stored most recently, for example by TrackOrderActivity.
     */
    private void open(Button button, final Class<?> activity) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountActivity.this, activity);
                // Only the tracker reads it: the last order placed.
                intent.putExtra("orderNumber", ((MyApplication) getApplication()).refId);
                startActivity(intent);
            }
        });
    }
}
