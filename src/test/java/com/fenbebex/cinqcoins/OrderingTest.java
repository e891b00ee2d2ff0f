/*
 * Walks through the ordering screens under Robolectric, using AppFlow and the stub server. The
 * tests cover the guided order from meat to side to drink to checkout, a grid product that the
 * menu lacks, the menu route to checkout, the product page's rules, a closed branch, and
 * OptionActivity's result. Robolectric only records the activities an activity starts.
 * AppFlow.next and the choose helper therefore build each following screen themselves. choose also
 * carries the OptionActivity result back to the product page by hand, so that the product page
 * sees the options it would get on a device. The product page loads its options in the background,
 * so each test waits for its adapter before touching any row.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The guided order, the menu, the product page and its options. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    /** The first grid of the guided order, from the branch's home. */
    static CategoryViewActivity guidedOrder(String branchName) throws Exception {
        // The home's order button leads to the first grid of the guided order.
        MainActivity home = AppFlow.home(branchName);
        AppFlow.click(home, Language.sText);
        return AppFlow.next(home);
    }

    /** The product page that a grid or the menu opened, once its options have loaded. */
    static ItemActivity productPage(Activity from) throws Exception {
        final ItemActivity item = AppFlow.next(from);
        // The adapter stays null until the product's options have arrived, and every row helper
        // below needs it.
        AppFlow.waitFor(() -> item.customListAdapter != null);
        return item;
    }

    /** Taps a product page row, picks these choices in OptionActivity and hands them back. */
    static void choose(ItemActivity item, int row, int... choices) {
        AppFlow.tapRow(item.listView, row);
        // The page asks OptionActivity for a result, and Robolectric only records that request.
        // The helper therefore builds the activity from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(item).getNextStartedActivityForResult();
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class, request.intent).setup().get();
        for (int choice : choices) AppFlow.tapRow(option.listView, choice);
        // A drop-down option finishes by itself after one tap, while a checkbox option stays open
        // until its done item is clicked.
        if (!option.isFinishing()) shadowOf(option).clickMenuItem(R.id.action_done);
        // This hands the picked option back to the product page as if OptionActivity had returned
        // to it.
        shadowOf(item).receiveResult(request.intent, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
    }

    /** Clicks a button inside one row of the product page. */
    static void clickInRow(ItemActivity item, int row, int id) throws InterruptedException {
        // getView with no view to reuse builds a fresh row bound to the adapter, and its button's
        // click runs the page's handler for that row.
        item.customListAdapter.getView(row, null, item.listView).findViewById(id).performClick();
        AppFlow.waitFor(() -> true);
    }

    static void addToOrder(ItemActivity item) throws Exception {
        // The add-to-order button sits in the page's last row.
        clickInRow(item, item.customListAdapter.getCount() - 1, R.id.addToOrder);
    }

    @Test
    public void guidedOrderGoesFromMeatToSideToDrinkToCheckout() throws Exception {
        CategoryViewActivity meats = guidedOrder("Delmas");

        AppFlow.tapRow(meats.gridView, 0);
        ItemActivity griot = productPage(meats);
        // Row 1 holds the quantity, and one plus makes it 2; each unit becomes its own cart line,
        // which is why Griot appears twice at checkout.
        clickInRow(griot, 1, R.id.plus);
        // Row 3 is Sauce and row 4 is Extras; the checkout text shows which choices these rows
        // picked.
        choose(griot, 3, 1);
        choose(griot, 4, 0, 1);
        // Row 5 asks for instructions in a text dialog, and its text is later tagged with the
        // order number.
        AppFlow.tapRow(griot.listView, 5);
        AppFlow.typeInDialog("sans sel");
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        addToOrder(griot);
        assertEquals("Griot" + Language.s8Text, AppFlow.dialogMessage());
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button in the confirmation dialog moves on to the sides grid.
        CategoryViewActivity2 sides = AppFlow.next(griot);

        AppFlow.tapRow(sides.gridView, 0);
        final ItemActivity side = productPage(sides);
        AppFlow.waitFor(() -> side.customListAdapter.img != null);
        View image = side.customListAdapter.getView(0, null, side.listView);
        // Once the image has loaded, the row hides its loading indicator.
        assertEquals(View.INVISIBLE, image.findViewById(R.id.loadingItemPic).getVisibility());
        addToOrder(side);
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // For a side, the positive button closes the product page and returns to the grid.
        assertTrue(side.isFinishing());
        // Tile 6 of the sides grid moves on to the drinks grid.
        AppFlow.tapRow(sides.gridView, 6);
        CategoryViewActivity3 drinks = AppFlow.next(sides);

        AppFlow.tapRow(drinks.gridView, 0);
        ItemActivity drink = productPage(drinks);
        addToOrder(drink);
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        CheckoutActivity checkout = AppFlow.next(drink);

        assertEquals("Prochaine Etape?", AppFlow.dialogMessage());
        String screen = AppFlow.screenText(checkout.checkoutListView);
        // Each Griot costs 475.00, so the order adds up to 475 + 475 + 100 + 75 = 1125, which the
        // next assertion finds.
        assertTrue(screen, screen.startsWith("Griot\nSauce Ti-Malice, Pikliz,Avocat, sans sel (commande #1)\n475.00\nSupprimer\n"
                + "Griot\nSauce Ti-Malice, Pikliz,Avocat, sans sel (commande #1)\n475.00\nSupprimer\n"
                + "Riz Collé\n100.00\nSupprimer\nJus\n75.00\nSupprimer\n"));
        assertTrue(screen, screen.contains("HTG 1125"));
        assertEquals(2, checkout.theCart.entreeCount);
    }

    @Test
    public void aGridProductThatTheMenuLacksIsNotAvailable() throws Exception {
        CategoryViewActivity meats = guidedOrder("Pétion-Ville");
        // Tile 10 has no matching product in this branch's downloaded menu, so the grid shows a
        // dialog and starts nothing.
        AppFlow.tapRow(meats.gridView, 10);
        assertEquals("Ce produit n'est pas disponible pour le moment.", AppFlow.dialogMessage());
        assertNull(shadowOf(meats).getNextStartedActivity());

        meats.sandwichRadioButton.setChecked(true);
        // After the sandwich button is checked, tile 3 opens the sides grid directly instead of a
        // product page.
        AppFlow.tapRow(meats.gridView, 3);
        assertEquals(CategoryViewActivity2.class.getName(), shadowOf(meats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuListsCategoriesAddsAProductAndLeadsToCheckout() throws Exception {
        MainActivity home = AppFlow.home("Pétion-Ville");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_nearby);
        final MenuActivity menu = AppFlow.next(home);
        AppFlow.waitFor(() -> menu.listAdapter != null);
        // The menu has five groups, one for each entry of the home's productsArr, and the last of
        // them holds the drinks.
        assertEquals(5, menu.listAdapter.getGroupCount());
        assertEquals("Boissons", menu.listAdapter.getGroup(4));

        shadowOf(menu).clickMenuItem(R.id.action_checkout);
        // Checkout with an empty cart shows Language.s10Text instead of starting CheckoutActivity.
        assertEquals(Language.s10Text, AppFlow.dialogMessage());

        menu.expListView.expandGroup(4);
        // With only group 4 expanded, flat position 4 is its header and position 6 is its second
        // product.
        AppFlow.tapRow(menu.expListView, 6);
        ItemActivity cola = productPage(menu);
        addToOrder(cola);
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        // The product added from the page shows up in the menu's cart.
        assertEquals("Cola", menu.cart.products.get(0).name);

        shadowOf(menu).clickMenuItem(R.id.action_checkout);
        Intent checkout = shadowOf(menu).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        assertTrue(checkout.getBooleanExtra("fromMenu", false));
    }

    @Test
    public void productPageEnforcesRequiredOptionsAndTheQuantityFloor() throws Exception {
        CategoryViewActivity meats = guidedOrder("Pétion-Ville");
        AppFlow.tapRow(meats.gridView, 3);
        ItemActivity poulet = productPage(meats);
        View nameRow = poulet.customListAdapter.getView(1, null, poulet.listView);
        assertEquals("Poulet", ((TextView) nameRow.findViewById(R.id.itemName)).getText());
        // The price is padded with four spaces on each side.
        assertEquals("    HTG 350    ", ((TextView) nameRow.findViewById(R.id.itemPrice)).getText());
        assertEquals("Servi avec bannann peze et pikliz.", ((TextView) nameRow.findViewById(R.id.item_description)).getText());
        // A required option's row label ends with Language.s79Text in parentheses.
        assertEquals("Sauce (" + Language.s79Text + ")", ((TextView) poulet.customListAdapter.getView(3, null, poulet.listView).findViewById(R.id.itemName)).getText());
        final ItemActivity page = poulet;
        AppFlow.waitFor(() -> page.customListAdapter.img != null);

        clickInRow(poulet, 1, R.id.minus);
        // Minus at quantity 1 leaves it at 1, the floor.
        assertEquals(1, poulet.customListAdapter.finalQty);
        clickInRow(poulet, 1, R.id.plus);
        clickInRow(poulet, 1, R.id.plus);
        addToOrder(poulet);
        // Adding the product while the required Sauce has no choice is refused with a toast
        // instead of the closed-branch dialog.
        assertEquals(Language.s7Text, AppFlow.toast());
        assertTrue(poulet.customListAdapter.isOpen.equals("1"));

        choose(poulet, 3, 0);
        addToOrder(poulet);
        ArrayList<Product> cart = ((MyApplication) poulet.getApplication()).theCart.products;
        // The quantity was 3, so three cart lines are added for this one product.
        assertEquals(3, cart.size());
        assertTrue(cart.get(0).getOptionChoiceText().startsWith("Sauce Creole"));
    }

    @Test
    public void aClosedBranchRefusesTheOrder() throws Exception {
        CategoryViewActivity meats = guidedOrder("Delmas");
        // This switches store 20 to closed on the stub server. The finally block reopens it,
        // because later tests use the same server state.
        AppFlow.stub("/mobile-app/v1/setStoreOpen.php?storeId=20&open=0");
        try {
            meats.sandwichRadioButton.setChecked(true);
            AppFlow.tapRow(meats.gridView, 0);
            ItemActivity sandwich = productPage(meats);
            addToOrder(sandwich);
            assertEquals(Language.s6Text, AppFlow.dialogMessage());
            // A closed branch shows Language.s6Text and adds nothing to the cart.
            assertTrue(((MyApplication) sandwich.getApplication()).theCart.isEmpty());
        } finally {
            AppFlow.stub("/mobile-app/v1/setStoreOpen.php?storeId=20&open=1");
        }
    }

    @Test
    public void optionChoicesComeBackAsPicked() {
        ProductOption extras = new ProductOption();
        // A checkbox option keeps the activity open so that several taps can toggle choices.
        extras.type = "checkbox";
        for (String name : new String[]{"Pikliz", "Avocat", "Fromage"}) {
            Choice c = new Choice();
            c.name = name;
            c.id = name;
            c.price = "25";
            extras.choices.add(c);
        }
        OptionActivity option = Robolectric.buildActivity(OptionActivity.class,
                new Intent().putExtra("option", extras)).setup().get();
        AppFlow.tapRow(option.listView, 2);
        AppFlow.tapRow(option.listView, 0);
        // The taps toggle Fromage on, Pikliz on, then Fromage off, so only Pikliz stays picked.
        AppFlow.tapRow(option.listView, 2);
        assertFalse(option.isFinishing());
        // A choice with a price shows it after its name as " + HTG 25".
        assertEquals("Pikliz + HTG 25", ((TextView) option.customListAdapter.getView(0, null, option.listView).findViewById(R.id.areaButton)).getText());
        shadowOf(option).clickMenuItem(R.id.action_done);
        ProductOption back = (ProductOption) shadowOf(option).getResultIntent().getSerializableExtra("option");
        assertEquals("Pikliz", back.getUserChoiceText());
        assertEquals(Activity.RESULT_OK, shadowOf(option).getResultCode());

        // A drop-down option takes a single tap, which picks the choice and finishes the activity.
        extras.type = "drop_down";
        OptionActivity dropDown = Robolectric.buildActivity(OptionActivity.class,
                new Intent().putExtra("option", extras)).setup().get();
        AppFlow.tapRow(dropDown.listView, 1);
        assertTrue(dropDown.isFinishing());
        assertEquals("Avocat", ((ProductOption) shadowOf(dropDown).getResultIntent().getSerializableExtra("option")).getUserChoiceText());
    }
}
