/*
 * Tests login, account creation, the account screen, the balance and the badge, with the stub
 * server answering. openLogin selects the bottom bar's account item, which opens login for a
 * guest, and logIn fills the form, clicks, and waits for the server's answer. The logged-in
 * customer, the list of its records and refId sit on MyApplication, shared by every screen of a
 * test, so assertions read them from there. Tests that need a known balance make a fresh account
 * with AppFlow.newAccount.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Login, account creation, the account screen, balance and badge. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * For a guest this item starts login; a logged-in home starts the account screen instead, as
     * accountShowsTheCustomerAndLogsOut checks.
     */
    static LoginActivity openLogin(MainActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        return AppFlow.next(home);
    }

    /**
     * The fields must be set before the click; the wait ends when the progress dialog hides,
     * whether the login worked or not.
     */
    static void logIn(final LoginActivity login, String email, String password) throws Exception {
        login.email.setText(email);
        login.pass.setText(password);
        login.loginButton.performClick();
        AppFlow.waitFor(() -> !login.pd.isShowing());
    }

    @Test
    public void loginKeepsThisBranchsRecordAndRemembersTheEmail() throws Exception {
        MainActivity home = AppFlow.home("Delmas");
        LoginActivity login = openLogin(home);
        // A wrong password leaves login open with toast s19Text, so the same screen can be tried
        // again.
        logIn(login, "client@example.com", "wrong");
        assertEquals(Language.s19Text, AppFlow.toast());
        assertFalse(login.isFinishing());

        logIn(login, "client@example.com", "secret");
        assertTrue(login.isFinishing());
        assertEquals(Language.s20Text + " Marie!", AppFlow.toast());
        // custArray holds 2 records for this email, and theCustomer is the one with storeId "20",
        // matching the branch picked at the launcher.
        Customer customer = ((MyApplication) home.getApplication()).theCustomer;
        assertEquals("2001", customer.customerId);
        assertEquals("20", customer.storeId);
        assertEquals(2, ((MyApplication) home.getApplication()).custArray.size());

        // A new login screen built with other ids still shows the last email, so it is remembered
        // beyond the screen that logged in.
        LoginActivity nextTime = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("restoId", "739").putExtra("storeId", "19")).setup().get();
        assertEquals("client@example.com", nextTime.email.getText().toString());
    }

    @Test
    public void forgotPasswordOpensWhatsAppOrSaysItIsMissing() throws Exception {
        LoginActivity login = openLogin(AppFlow.home("Delmas"));
        // Without a com.whatsapp package the link cannot open and a toast says so; once one is
        // installed, the same click starts a WhatsApp send link.
        AppFlow.click(login, "Mot de passe oublié?");
        assertEquals("Whatsapp n'est pas installé sur votre téléphone", AppFlow.toast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(login.getPackageManager()).installPackage(whatsApp);
        AppFlow.click(login, "Mot de passe oublié?");
        assertTrue(shadowOf(login).getNextStartedActivity().getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }

    /**
     * Values fill the fields in this fixed order: first name, last name, email, phone, password,
     * confirmation; fewer than six throws.
     */
    static void fill(CreateAccountActivity create, String... values) {
        EditText[] fields = {create.fname, create.lname, create.email, create.phone, create.password, create.password2};
        for (int i = 0; i < fields.length; i++) fields[i].setText(values[i]);
    }

    @Test
    public void createAccountChecksItsFieldsThenTheNewAccountLogsIn() throws Exception {
        MainActivity home = AppFlow.home("Pétion-Ville");
        LoginActivity login = openLogin(home);
        AppFlow.click(login, Language.s17Text);
        final CreateAccountActivity create = AppFlow.next(login);
        // nanoTime makes the email new each run, so the stub's duplicate-email check does not
        // refuse it.
        String email = "nouveau" + System.nanoTime() + "@example.com";
        // Each click fixes one field and shows the next toast: empty confirmation gives s24Text;
        // with "autre" s22Text; with the real email s23Text; once passwords match the account is
        // made, the screen finishes and s25Text shows.
        fill(create, "Rose", "Michel", "pas-un-email", "50932222222", "motdepasse", "");
        AppFlow.click(create, Language.s21Text);
        assertEquals(Language.s24Text, AppFlow.toast());
        create.password2.setText("autre");
        AppFlow.click(create, Language.s21Text);
        assertEquals(Language.s22Text, AppFlow.toast());
        create.email.setText(email);
        AppFlow.click(create, Language.s21Text);
        assertEquals(Language.s23Text, AppFlow.toast());
        create.password2.setText("motdepasse");
        AppFlow.click(create, Language.s21Text);
        AppFlow.waitFor(create::isFinishing);
        assertEquals(Language.s25Text, AppFlow.toast());

        // A second form with the same email is refused by the server, its reason wrapped between
        // s26Text and s27Text.
        CreateAccountActivity again = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        fill(again, "Rose", "Michel", email, "50932222222", "motdepasse", "motdepasse");
        AppFlow.click(again, Language.s21Text);
        AppFlow.waitFor(() -> AppFlow.toast().startsWith(Language.s26Text));
        assertEquals(Language.s26Text + "cet email a deja un compte" + Language.s27Text, AppFlow.toast());

        // The first login screen is still alive, so it can log the new account in.
        logIn(login, email, "motdepasse");
        assertTrue(((MyApplication) home.getApplication()).theCustomer.isLoggin());
    }

    @Test
    public void accountShowsTheCustomerAndLogsOut() throws Exception {
        MainActivity home = AppFlow.loggedInHome("Pétion-Ville", "client@example.com", "secret");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        AccountActivity account = AppFlow.next(home);
        assertEquals("Marie Joseph", ((TextView) account.findViewById(R.id.customerName)).getText());
        AppFlow.click(account, Language.s31Text);
        assertEquals(BalanceActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        AppFlow.click(account, "Badge granGoud");
        assertEquals(BadgeActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        ((MyApplication) home.getApplication()).refId = "5001";
        AppFlow.click(account, "Suivre ma Commande");
        assertEquals("5001", shadowOf(account).getNextStartedActivity().getStringExtra("orderNumber"));

        // Logging out asks s60Text first; OK finishes the screen and clears the login, so the
        // account item opens login again.
        AppFlow.click(account, "Deconnexion");
        assertEquals(Language.s60Text, AppFlow.dialogMessage());
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(account.isFinishing());
        assertFalse(((MyApplication) home.getApplication()).theCustomer.isLoggin());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void balanceShowsTheStubsBalance() throws Exception {
        // newAccount(275) recharges every store record by 275, so the balance reads "275 gG".
        AppFlow.loggedInHome("Delmas", AppFlow.newAccount(275), "pw");
        final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        AppFlow.waitFor(() -> !balance.pd.isShowing());
        assertEquals("275 gG", balance.balance.getText().toString());
    }

    /**
     * Native graphics give the QR bitmap real pixels, which ZXing needs to decode it below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void badgeShowsTheQrCodeAndARecharge() throws Exception {
        AppFlow.loggedInHome("Delmas", AppFlow.newAccount(100), "pw");
        final BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class).setup().get();
        // The test waits for hasBaseline as well as the image before recharging.
        AppFlow.waitFor(() -> badge.badge.getDrawable() != null && badge.hasBaseline);
        Bitmap qr = ((BitmapDrawable) badge.badge.getDrawable()).getBitmap();
        // The bitmap's pixels feed ZXing's reader, whose decoded text must be the customer id
        // followed by ",796".
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(badge.customerId + ",796", text);

        // A 50 recharge while the badge is open makes it show the amount as "50.0"; OK then
        // finishes the badge.
        AppFlow.stub("/custom/admin-pad/recharge.php?meId=" + badge.customerId + "&amount=50");
        AppFlow.waitFor(AppFlow::alertShowing);
        assertEquals("50.0", AppFlow.dialogMessage());
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(badge.isFinishing());

        // A badge closed before the balance changes asks no more, and shows nothing.
        final ActivityController<BadgeActivity> closed = Robolectric.buildActivity(BadgeActivity.class).setup();
        // This second badge reaches its baseline and is destroyed before the 25 recharge.
        AppFlow.waitFor(() -> closed.get().hasBaseline);
        closed.pause().stop().destroy();
        AppFlow.stub("/custom/admin-pad/recharge.php?meId=" + badge.customerId + "&amount=25");
        // Thirty turns of 500 ms main-looper time, 15 s in all, give any checks the badge
        // scheduled room to run; no alert may appear.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertFalse(AppFlow.alertShowing());
    }
}
