package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Walks the app as a user does: from the launcher, each screen the last one started, its dialogs
 * and toasts, with the stub server answering.
 */
final class AppFlow {
    private AppFlow() {}

    static void startStub() throws Exception {
        StubServer.ensureStarted();
    }

    /** A request to the stub server, as the restaurant or a test makes it. */
    static String stub(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("stub.port") + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A form posted to the stub server, as the app logs in. */
    static String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("stub.port") + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main thread, its clock 100 ms further each turn, until the condition holds;
     * background tasks run meanwhile.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The screen that the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return (T) open(intent).get();
    }

    /** The screen that the intent names, built and shown. */
    static ActivityController<? extends Activity> open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The branch's home, reached from the launcher, once its menu has downloaded. */
    static MainActivity home(String branchName) throws Exception {
        startStub();
        ChooseBranchActivity launcher = Robolectric.buildActivity(ChooseBranchActivity.class).setup().get();
        click(launcher, branchName);
        final MainActivity main = next(launcher);
        waitFor(() -> !main.pd.isShowing());
        return main;
    }

    private static int accounts;

    /** A new account made at the stub, each of its store records holding this balance. */
    static String newAccount(int balance) throws Exception {
        startStub();
        String email = "test" + (++accounts) + "-" + System.nanoTime() + "@example.com";
        stub("/mobile-app/v1/create-account.php?fname=Jean&lname=Pierre&email=" + email
                + "&telephone=50931111111&password=pw&storeId=19");
        JSONArray records = new JSONArray(post("/mobile-app/v1/5-coins-login.php", "email=" + email + "&password=pw&storeId=19"));
        for (int i = 0; i < records.length(); i++) {
            stub("/custom/admin-pad/recharge.php?meId=" + records.getJSONObject(i).getString("customer_id") + "&amount=" + balance);
        }
        return email;
    }

    /** The branch's home after logging in from its account item. */
    static MainActivity loggedInHome(String branchName, String email, String password) throws Exception {
        MainActivity home = home(branchName);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        final LoginActivity login = next(home);
        login.email.setText(email);
        login.pass.setText(password);
        login.loginButton.performClick();
        waitFor(login::isFinishing);
        return home;
    }

    /** Clicks the view of the screen that shows this text. */
    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        AbsListView list = list(activity.getWindow().getDecorView());
        for (int row = 0; view == null && list != null && row < list.getCount(); row++) {
            // Scrolls down the list row by row, as the user would.
            list.setSelection(row);
            shadowOf(Looper.getMainLooper()).idle();
            view = find(activity.getWindow().getDecorView(), text);
        }
        assertNotNull("nothing shows " + text, view);
        tap(view);
    }

    /**
     * A tap on a view: the clickable control that holds it (a bottom-bar item for its label), or the
     * row of a list or grid that shows it, else the view itself.
     */
    static void tap(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.isClickable()) {
                view = row;
                break;
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under this one that shows the text, or, for a null text, is an EditText. */
    static View find(View view, String text) {
        if (text == null ? view instanceof EditText : text.equals(shown(view))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text a view shows, or, for a control without text such as an image, its content description. */
    static String shown(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString();
        boolean control = !(view instanceof TextView) && !(view instanceof ViewGroup);
        return control && view.getContentDescription() != null ? view.getContentDescription().toString() : null;
    }

    static AbsListView list(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the latest dialog's text field. */
    static void typeInDialog(String text) {
        ((EditText) find(dialog().getWindow().getDecorView(), null)).setText(text);
    }

    /** Taps the row at this position of a list or grid. */
    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Everything the screen shows as text, one piece a line. */
    static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // A row on screen prints as it is; the adapter builds one that is not, as a scroll would.
                int first = list.getFirstVisiblePosition();
                View row = i >= first && i <= list.getLastVisiblePosition() ? list.getChildAt(i - first) : null;
                sb.append(screenText(row != null ? row : list.getAdapter().getView(i, null, list)));
            }
            return sb.toString();
        }
        String shown = shown(view);
        if (view instanceof EditText && shown == null) {
            CharSequence hint = ((EditText) view).getHint();
            sb.append('[').append(hint == null ? "" : hint).append("]\n");
        } else if (shown != null) {
            sb.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Whether an alert, not a progress dialog, is up. */
    static boolean alertShowing() {
        return dialog() instanceof androidx.appcompat.app.AlertDialog && dialog().isShowing();
    }

    static String dialogMessage() {
        Dialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog, such as AlertDialog.BUTTON_POSITIVE. */
    static void pressDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
