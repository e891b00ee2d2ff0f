/*
 * Tests the order path from checkout through delivery area, payment and review to submission, then
 * tracking, with the stub server answering. The checkout helper fills MyApplication's shared cart
 * from home.productsArr by category and index pairs and opens CheckoutActivity as the menu does.
 * The review helper carries on through delivery, the area grid and a payment button, ending on
 * PreviewOrder once its balance has been read. Because cart, customer and refId live on the
 * application, each screen reads what the one before stored. Some tests change server state, such
 * as closing the store or accepting an order, and restore it where later tests depend on it.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Checkout, delivery area, payment, review and submit, tracking. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** Checkout, as the menu's action bar opens it, over a cart of these products of the home's menu. */
    static ActivityController<CheckoutActivity> checkout(MainActivity home, int... categoryAndIndex) throws Exception {
        // The cart is the application's, so products added here are what every later screen shows;
        // the pairs (0,0),(3,0) add the first product of categories 0 and 3.
        Cart cart = ((MyApplication) home.getApplication()).theCart;
        // Arguments are read two at a time, so an odd count throws on the missing index.
        for (int i = 0; i < categoryAndIndex.length; i += 2) {
            cart.products.add(home.productsArr.get(categoryAndIndex[i]).get(categoryAndIndex[i + 1]));
        }
        ActivityController<CheckoutActivity> checkout = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent().putExtra("fromMenu", true)).setup();
        // One looper turn lets work posted during setup finish before the caller reads the screen.
        AppFlow.waitFor(() -> true);
        return checkout;
    }

    /** The review screen reached from checkout through the delivery area and payment, once the balance is in. */
    static PreviewOrder review(MainActivity home, String paymentButton) throws Exception {
        CheckoutActivity checkout = checkout(home, 0, 0, 3, 0).get();
        // deliveryMethods[1] is "Livraison"; s12Text continues to the area grid.
        AppFlow.click(checkout, Settings.deliveryMethods[1]);
        AppFlow.click(checkout, Language.s12Text);
        final DeliveryAreaActivity areas = AppFlow.next(checkout);
        // The areas come from the server, and adapter stays null until they have.
        AppFlow.waitFor(() -> areas.adapter != null);
        // Row 1 is the second area, Kenscoff at 180, as
        // deliveryAreasChargeFromTheSubtotalAndASmallOrderIsRefused checks.
        AppFlow.tapRow(areas.gridView, 1);
        PaymentActivity payment = AppFlow.next(areas);
        AppFlow.click(payment, paymentButton);
        final PreviewOrder preview = AppFlow.next(payment);
        // balance holds -1 until the customer's balance has been read.
        AppFlow.waitFor(() -> preview.balance != -1);
        return preview;
    }

    @Test
    public void checkoutSendsAGuestToLoginThenTakesPickupOrDelivery() throws Exception {
        MainActivity home = AppFlow.home("Pétion-Ville");
        ActivityController<CheckoutActivity> controller = checkout(home, 0, 0, 3, 0);
        CheckoutActivity checkout = controller.get();
        String screen = AppFlow.screenText(checkout.checkoutListView);
        // Griot 350 plus Riz Collé 100 gives the 450 subtotal, shown again as HTG 450 above the
        // method buttons.
        assertTrue(screen, screen.startsWith("Griot\n350.00\nSupprimer\nRiz Collé\n100.00\nSupprimer\n" + Language.s50Text + "\n450\n"));
        assertTrue(screen, screen.contains("HTG 450\nA Emporter\nLivraison\nContinuer"));

        AppFlow.click(checkout, Language.s12Text);
        final LoginActivity login = AppFlow.next(checkout);
        login.email.setText("client@example.com");
        login.pass.setText("secret");
        login.loginButton.performClick();
        AppFlow.waitFor(login::isFinishing);
        // Pausing and resuming lets checkout pick up the customer that logged in on another
        // screen.
        controller.pause().resume();

        AppFlow.click(checkout, Language.s12Text);
        // Logged in but with no method chosen, continuing shows toast s13Text.
        assertEquals(Language.s13Text, AppFlow.toast());

        AppFlow.click(checkout, Settings.deliveryMethods[1]);
        // Deleting row 1 removes Riz Collé, leaving Griot: one product and HTG 350.
        checkout.customListAdapter.getView(1, null, checkout.checkoutListView).findViewById(R.id.deleteItem).performClick();
        AppFlow.waitFor(() -> true);
        assertEquals(1, checkout.theCart.products.size());
        assertEquals("HTG 350", ((TextView) checkout.findViewById(R.id.totalText)).getText());
        // The rows built again keep delivery.
        assertEquals(100, checkout.customListAdapter.seekBar.getProgress());

        // Continuing with delivery opens the area grid; with pickup it goes straight to payment
        // and stores "A Emporter" on the cart.
        AppFlow.click(checkout, Settings.deliveryMethods[1]);
        AppFlow.click(checkout, Language.s12Text);
        assertEquals(DeliveryAreaActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        AppFlow.click(checkout, Settings.deliveryMethods[0]);
        AppFlow.click(checkout, Language.s12Text);
        assertEquals(PaymentActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        assertEquals("A Emporter", checkout.theCart.pickupDelivery);
    }

    @Test
    public void deliveryAreasChargeFromTheSubtotalAndASmallOrderIsRefused() throws Exception {
        MainActivity home = AppFlow.loggedInHome("Pétion-Ville", AppFlow.newAccount(0), "pw");
        // Riz Collé alone is 100, under the 250 minimum, so delivery is refused with an alert and
        // no screen starts; the cart is then emptied so review starts fresh.
        CheckoutActivity small = checkout(home, 3, 0).get();
        AppFlow.click(small, Settings.deliveryMethods[1]);
        AppFlow.click(small, Language.s12Text);
        assertEquals("Minimum HTG 250 pour livraison", AppFlow.dialogMessage());
        assertEquals(null, shadowOf(small).getNextStartedActivity());
        small.theCart.products.clear();

        // review's cart is 450 and it picks row 1, so Kenscoff at 180 lands on the cart.
        PreviewOrder preview = review(home, "Cash");
        assertEquals("Kenscoff", preview.theCart.deliveryArea.areaName);
        assertEquals(180.0, preview.theCart.deliveryArea.price, 0);
    }

    @Test
    public void deliveryFeeIsAFifthOfTheFeeBelow1000AndATenthFrom1000() throws Exception {
        AppFlow.home("Delmas");
        DeliveryAreaActivity last = null;
        // Each pair is an order total and the first area's expected price: 999/5 = 199.8 and
        // 1000/10 = 100.
        for (double[] totalAndCharge : new double[][]{{999, 199.8}, {1000, 100}}) {
            final DeliveryAreaActivity areas = Robolectric.buildActivity(DeliveryAreaActivity.class,
                    new Intent().putExtra("orderTotal", totalAndCharge[0])).setup().get();
            AppFlow.waitFor(() -> areas.adapter != null);
            assertEquals("Delmas", areas.areas.get(0).areaName);
            assertEquals(totalAndCharge[1], areas.areas.get(0).price, 1e-9);
            last = areas;
        }
        // A restaurant of another id shows its areas the same way.
        ((MyApplication) last.getApplication()).restoId = "417";
        View cell = last.adapter.getView(0, null, last.gridView);
        assertEquals("Delmas HTG100.0", ((TextView) cell.findViewById(R.id.areaButton)).getText().toString());
    }

    @Test
    public void paymentKeepsTheMethodAndOpensTheReview() throws Exception {
        AppFlow.home("Delmas");
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // Choosing granGoud stores it on the shared cart and opens the review.
        AppFlow.click(payment, "granGoud");
        assertEquals("granGoud", ((MyApplication) payment.getApplication()).theCart.paymentMethod);
        assertEquals(PreviewOrder.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewSubmitsAGranGoudDeliveryOrderAfterPhoneAndAddress() throws Exception {
        // A 1000 balance covers the 630 total, leaving 1000 − 630 = 370 after submission.
        String email = AppFlow.newAccount(1000);
        PreviewOrder preview = review(AppFlow.loggedInHome("Pétion-Ville", email, "pw"), "granGoud");
        String screen = AppFlow.screenText(preview.checkoutListView);
        assertTrue(screen, screen.contains("Griot\n350.00\nRiz Collé\n100.00\n"));
        // The 630 total is the 450 subtotal plus Kenscoff's 180, with 0 between them.
        assertTrue(screen, screen.contains("450\n" + Language.s52Text + "\n0\n" + Language.s53Text + "\n180.0\n"
                + Language.s54Text + "\nLivraison\n" + Language.s55Text + "\ngranGoud\nTotal\nHTG 630\n"));

        // Two passes: each presses OK on the s39Text dialog and types an address, the first empty
        // and the second real, before submission goes ahead.
        for (String address : new String[]{"", "5 Rue Faubert"}) {
            AppFlow.click(preview, Language.s45Text);
            assertEquals(Language.s39Text, ((TextView) AppFlow.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
            AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
            AppFlow.typeInDialog(address);
            AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(Language.s42Text, AppFlow.toast());
        assertEquals(Language.s44Text, AppFlow.dialogMessage());
        // Confirming s44Text submits; the wait lasts until the server's success shows as s70Text
        // and the cart is emptied.
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> Language.s70Text.equals(AppFlow.dialogMessage()));
        assertTrue(preview.theCart.isEmpty());
        assertEquals("[\"370\"]", AppFlow.stub("/custom/admin-pad/checkBalance.php?meId=" + preview.customer.customerId));

        // OK on the success alert starts tracking with the new order's number, which the stub
        // reports as "pending".
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent tracker = shadowOf(preview).getNextStartedActivity();
        assertEquals(TrackOrderActivity.class.getName(), tracker.getComponent().getClassName());
        assertEquals("pending", AppFlow.stub("/mobile-app/v1/getOrderStatus.php?inc=" + tracker.getStringExtra("orderNumber")));
    }

    @Test
    public void granGoudBelowTheTotalIsRefused() throws Exception {
        // A 100 balance is under the 630 total, so submitting is refused with s37Text.
        PreviewOrder preview = review(AppFlow.loggedInHome("Delmas", AppFlow.newAccount(100), "pw"), "granGoud");
        AppFlow.click(preview, Language.s45Text);
        assertEquals(Language.s37Text, AppFlow.dialogMessage());
    }

    @Test
    public void aBalanceNotInYetIsAwaitedAndOneThatCantBeReadSaysWhy() throws Exception {
        PreviewOrder preview = review(AppFlow.loggedInHome("Delmas", AppFlow.newAccount(1000), "pw"), "granGoud");
        // With balance back at -1 the click fetches it first, then goes on to the s39Text dialog
        // with 1000 read.
        preview.balance = -1; // as before GetBalance has answered
        AppFlow.click(preview, Language.s45Text);
        AppFlow.waitFor(AppFlow::alertShowing);
        assertEquals(Language.s39Text, ((TextView) AppFlow.dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        assertEquals(1000, preview.balance, 0);

        AppFlow.dialog().dismiss();
        preview.balance = -1;
        // An unknown customer makes the fetch fail with a reason, and the progress dialog is
        // hidden again.
        preview.customerId = "9999"; // an id the server does not know
        AppFlow.click(preview, Language.s45Text);
        AppFlow.waitFor(AppFlow::alertShowing);
        assertEquals(Language.s31Text + ": client inconnu", AppFlow.dialogMessage());
        assertFalse(preview.pd.isShowing());
    }

    @Test
    public void trackingSaysWaitingUntilTheRestaurantAcceptsAndNoOrderSaysSo() throws Exception {
        AppFlow.home("Delmas");
        // Built with no orderNumber, tracking says s78Text and OK closes it.
        TrackOrderActivity none = Robolectric.buildActivity(TrackOrderActivity.class).setup().get();
        assertEquals(Language.s78Text, AppFlow.dialogMessage());
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(none.isFinishing());

        // The order is created straight at the stub, whose answer is its number.
        String number = AppFlow.stub("/mobile-app/v1/create-order-android.php?json=" + URLEncoder.encode(
                "{\"19636,0\":{},\"customer\":{\"customer_id\":\"2001\",\"storeId\":\"20\",\"payment\":\"cash\",\"total\":375},"
                        + "\"delivery\":{\"isDelivery\":\"0\"}}", "UTF-8"));
        final TrackOrderActivity tracker = Robolectric.buildActivity(TrackOrderActivity.class,
                new Intent().putExtra("orderNumber", number)).setup().get();
        AppFlow.waitFor(() -> true);
        // A pending order shows s68Text, and the number is kept as refId for the account screen's
        // tracking button.
        assertEquals(Language.s68Text, tracker.orderStatus.getText());
        assertEquals(number, ((MyApplication) tracker.getApplication()).refId);

        // Accepting at the stub marks the order complete; the tracker picks that up on its own and
        // shows s69Text.
        assertEquals("complete", AppFlow.stub("/mobile-app/v1/acceptOrder.php?inc=" + number));
        AppFlow.waitFor(() -> Language.s69Text.equals(tracker.orderStatus.getText().toString()));
    }

    @Test
    public void deliveryNeedsASubtotalOfAtLeast250() throws Exception {
        AppFlow.home("Delmas");
        Cart cart = ((MyApplication) RuntimeEnvironment.getApplication()).theCart;
        // 249 is under the minimum; adding 1 makes exactly 250, which is enough.
        cart.products.add(OrderRulesTest.product("249"));
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class,
                new Intent().putExtra("fromMenu", true)).setup().get();
        assertFalse(checkout.minimumDeliveryReq());
        cart.products.add(OrderRulesTest.product("1"));
        assertTrue(checkout.minimumDeliveryReq());
    }

    @Test
    public void orderJsonCarriesEachLineTheCustomerAndTheDeliveryAndAnErrorTextFails() throws Exception {
        MainActivity home = AppFlow.loggedInHome("Pétion-Ville", "client@example.com", "secret");
        Cart cart = ((MyApplication) home.getApplication()).theCart;
        Product griot = home.productsArr.get(0).get(0);
        // A Sauce option with choice Ti-Malice at 25, given id 501, is added to Griot's options.
        ProductOption sauce = OrderRulesTest.option("Sauce", true, OrderRulesTest.choice("Ti-Malice", "25"));
        sauce.id = "501";
        griot.optionsWithChoices.add(sauce);
        cart.products.add(griot);
        cart.products.add(home.productsArr.get(3).get(0));
        cart.paymentMethod = "cash";
        cart.deliveryArea = new DeliveryArea("Kenscoff", 180);
        PreviewOrder preview = Robolectric.buildActivity(PreviewOrder.class).setup().get();

        JSONObject order = preview.prepareOrderData();
        // Each line's key ends with its cart position; the chosen choice is stored lowercased
        // under option id 501, and a line with no options is an empty object.
        assertEquals("ti-malice", order.getJSONObject("19233,0").getString("501"));
        assertEquals(0, order.getJSONObject("19245,1").length());
        JSONObject customer = order.getJSONObject("customer");
        assertEquals("1001", customer.getString("customer_id"));
        // The email arrives URL-encoded, "@" as "%40".
        assertEquals("client%40example.com", customer.getString("email"));
        assertEquals("19", customer.getString("storeId"));
        assertEquals("cash", customer.getString("payment"));
        // 655 is Griot 350 plus sauce 25 plus Riz Collé 100 plus delivery 180.
        assertEquals(655.0, customer.getDouble("total"), 0);
        assertEquals("1", order.getJSONObject("delivery").getString("isDelivery"));
        assertEquals("Kenscoff", order.getJSONObject("delivery").getString("city"));

        // Closing store 19 makes the submission fail; finally reopens it whatever happens, so
        // other tests find it open.
        AppFlow.stub("/mobile-app/v1/setStoreOpen.php?storeId=19&open=0");
        try {
            preview.submitOrder();
            AppFlow.waitFor(AppFlow::alertShowing);
        } finally {
            AppFlow.stub("/mobile-app/v1/setStoreOpen.php?storeId=19&open=1");
        }
        assertEquals("Errror while submiting the order. restaurant ferme", AppFlow.dialogMessage());
        // The latest toast is still the login's, so the failed submission showed no toast.
        assertEquals(Language.s20Text + " Marie!", AppFlow.toast());
        assertTrue(preview.wasOrderSuccessful("5003"));
    }

    @Test
    public void checkoutsOwnOrderSendsEachLineAndShowsTheServersAnswer() throws Exception {
        MainActivity home = AppFlow.loggedInHome("Pétion-Ville", "client@example.com", "secret");
        // Two Griots give keys "19233,0" and "19233,1", one per line though the product is the
        // same.
        CheckoutActivity checkout = checkout(home, 0, 0, 0, 0).get();
        JSONObject order = checkout.prepareOrderData();
        assertTrue(order.toString(), order.has("19233,0") && order.has("19233,1"));

        // Checkout's own submission shows the server's answer in a toast beginning with s48Text.
        checkout.submitOrder();
        AppFlow.waitFor(() -> AppFlow.toast().startsWith(Language.s48Text));
        assertTrue(AppFlow.toast(), AppFlow.toast().contains("storeId"));
    }
}
