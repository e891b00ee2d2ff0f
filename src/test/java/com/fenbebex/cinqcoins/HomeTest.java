/*
 * Drives the app under Robolectric to each branch's home screen through AppFlow and checks what
 * that screen shows and starts. The first test compares two branches: their name, address, map
 * image, title, the menu downloaded into productsArr, and the intent that hands this menu to
 * CategoryViewActivity. The second test uses the bottom navigation bar to check the WhatsApp item.
 * Without an installed com.whatsapp package it only toasts, and once the shadow package manager
 * has that package it starts a view intent.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A branch's home, and WhatsApp from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachBranchShowsItsHomeWithItsMenuDownloaded() throws Exception {
        // Pétion-Ville has no map image and Delmas has one, and each starts its menu with a
        // different product, so the two homes show that the screen follows the branch.
        MainActivity pv = AppFlow.home("Pétion-Ville");
        assertEquals("Pétion-Ville", ((TextView) pv.findViewById(R.id.restoName)).getText().toString());
        assertEquals(Settings.address, ((TextView) pv.findViewById(R.id.address)).getText().toString());
        assertEquals(null, pv.mapImage.getDrawable());
        assertEquals("Pétion-Ville", pv.getSupportActionBar().getTitle().toString());
        // productsArr is a list of lists: the outer list here has five entries, and the id is read
        // from the first product of the first entry.
        assertEquals(5, pv.productsArr.size());
        assertEquals("19233", pv.productsArr.get(0).get(0).id);
        // Back can't close the download's dialog, so the menu button waits for the whole menu.
        assertFalse(shadowOf(pv.pd).isCancelable());

        MainActivity delmas = AppFlow.home("Delmas");
        assertEquals(Settings.address2, ((TextView) delmas.findViewById(R.id.address)).getText().toString());
        assertNotNull(delmas.mapImage.getDrawable());
        // The button's background must be a ColorDrawable for this cast, tinted with
        // Settings.dominantColor.
        assertEquals(Color.parseColor(Settings.dominantColor), ((ColorDrawable) delmas.viewMenuButton.getBackground()).getColor());
        assertEquals("19636", delmas.productsArr.get(0).get(0).id);

        // The click only records the intent in the shadow; the order screen itself is never built
        // here.
        AppFlow.click(delmas, Language.sText);
        Intent order = shadowOf(delmas).getNextStartedActivity();
        assertEquals(CategoryViewActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the whole menu as the serializable products extra.
        assertEquals(delmas.productsArr, (ArrayList<?>) order.getSerializableExtra("products"));
    }

    @Test
    public void whatsAppOpensWhereInstalledAndIsReportedMissingOtherwise() throws Exception {
        MainActivity main = AppFlow.home("Delmas");
        BottomNavigationView bar = main.findViewById(R.id.bottom_navigation);

        bar.setSelectedItemId(R.id.action_favorites);
        // No package named com.whatsapp is installed yet, so selecting the item shows this French
        // toast and starts nothing.
        assertEquals("Whatsapp n'est pas installé sur votre téléphone", AppFlow.toast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // A PackageInfo with just the package name is enough for the package manager to report
        // WhatsApp as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        bar.setSelectedItemId(R.id.action_nearby);
        // Selecting nearby starts another screen, and taking that screen off the queue leaves the
        // WhatsApp intent as the next one started.
        shadowOf(main).getNextStartedActivity();
        bar.setSelectedItemId(R.id.action_favorites);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://api.whatsapp.com/send?phone="));
    }
}
