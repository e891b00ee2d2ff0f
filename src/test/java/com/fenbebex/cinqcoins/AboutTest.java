/*
 * Drives the about screen and the screens it leads to, through the AppFlow helpers with the stub
 * server answering: branch details, the map's camera, the promotions list and its flyers, and a
 * reservation. The helpers about and promotions chain navigation: each clicks a label, then builds
 * the screen the previous one started. Every test therefore starts from a home made by
 * AppFlow.home or loggedInHome. Waits on progress dialogs keep assertions from running before
 * downloads land.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** About, map, promotions, flyer and reservation. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The click must come first: next reads the intent the home recorded when the about screen was
     * started, and fails with "no screen was started" without it.
     */
    static AboutActivity about(MainActivity home) {
        AppFlow.click(home, "A Propos");
        return AppFlow.next(home);
    }

    static EventsActivity promotions(MainActivity home) throws Exception {
        AboutActivity about = about(home);
        AppFlow.click(about, "Promotions");
        final EventsActivity events = AppFlow.next(about);
        // The events download in the background, so the wait until the progress dialog hides means
        // rows are in before callers read or tap them.
        AppFlow.waitFor(() -> !events.pd.isShowing());
        return events;
    }

    @Test
    public void aboutShowsTheBranch() throws Exception {
        // Delmas shows Settings.address2 and Pétion-Ville Settings.address, so the address follows
        // the branch picked at the launcher.
        AboutActivity about = about(AppFlow.home("Delmas"));
        assertEquals("Delmas", ((TextView) about.findViewById(R.id.restoName)).getText());
        assertEquals(Settings.address2, ((TextView) about.findViewById(R.id.address)).getText());
        AboutActivity pv = about(AppFlow.home("Pétion-Ville"));
        assertEquals(Settings.address, ((TextView) pv.findViewById(R.id.address)).getText());
    }

    @Test
    public void theMapIsCentredWithMinimumZoom12() throws Exception {
        AboutActivity about = about(AppFlow.home("Pétion-Ville"));
        AppFlow.click(about, "Carte");
        // The map screen is opened by hand from the started intent, so the test keeps its
        // controller and can later pause, stop and destroy it.
        ActivityController<? extends Activity> screen = AppFlow.open(shadowOf(about).getNextStartedActivity());
        MapHomeLocationActivity map = (MapHomeLocationActivity) screen.get();
        // An always-true condition still idles the main looper once, letting posted start-up work
        // run before the map view's lifecycle is read.
        AppFlow.waitFor(() -> true);
        assertEquals("resumed", map.mapView.getLifecycle());
        final GoogleMap[] ready = new GoogleMap[1];
        // getMapAsync hands the map over in a callback; the one-slot array lets the lambda store
        // it, and the next wait polls until it arrives.
        map.mapView.getMapAsync(googleMap -> ready[0] = googleMap);
        AppFlow.waitFor(() -> ready[0] != null);
        CameraPosition camera = ready[0].getCameraPosition();
        assertEquals(40.7143528, camera.target.latitude, 1e-9);
        assertEquals(-74.0059731, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0);
        assertEquals(12f, ready[0].getMinZoomLevel(), 0);
        // Taking the controller through pause, stop and destroy must carry the map view to
        // "destroyed", so its lifecycle follows the screen's.
        screen.pause().stop().destroy();
        assertEquals("destroyed", map.mapView.getLifecycle());
    }

    @Test
    public void promotionsListTheBranchsEventsAndOpenAFlyer() throws Exception {
        EventsActivity events = promotions(AppFlow.home("Delmas"));
        // screenText prints each row's text on its own line, so the expected string is the two
        // event names in list order.
        assertEquals("Soiree Kompa\nBrunch du Dimanche\n", AppFlow.screenText(events.listView));
        // Row 1 is the second event; its flyer image loads behind a progress dialog, hence the
        // wait before the drawable is checked.
        AppFlow.tapRow(events.listView, 1);
        final EventFlyerActivity flyer = AppFlow.next(events);
        AppFlow.waitFor(() -> !flyer.pd.isShowing());
        assertNotNull(((android.widget.ImageView) flyer.findViewById(R.id.flyerImage)).getDrawable());
    }

    @Test
    public void noPromotionsSaysSoAndCloses() throws Exception {
        // Clearing the events of Settings.eventId at the stub leaves the promotions fetch that
        // follows with none, so the screen shows s29Text.
        AppFlow.stub("/mobile-app/v1/clearEvents.php?cat_id=" + Settings.eventId);
        EventsActivity events = promotions(AppFlow.home("Pétion-Ville"));
        assertEquals(Language.s29Text, AppFlow.dialogMessage());
        AppFlow.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(events.isFinishing());
    }

    @Test
    public void aGuestIsSentToLoginBeforeReserving() throws Exception {
        EventsActivity events = promotions(AppFlow.home("Delmas"));
        AppFlow.tapRow(events.listView, 0);
        EventFlyerActivity flyer = AppFlow.next(events);
        AppFlow.click(flyer, "Réserver");
        LoginActivity login = AppFlow.next(flyer);
        // A guest is sent to login with restoId "796" and storeId "20" carried along from the
        // Delmas flyer.
        assertEquals("796", login.restoId);
        assertEquals("20", login.storeId);
    }

    @Test
    public void aReservationReachesTheRestaurantAndItsAnswerShows() throws Exception {
        // Logged in, the same "Réserver" button opens the reservation screen instead of login.
        EventsActivity events = promotions(AppFlow.loggedInHome("Delmas", "client@example.com", "secret"));
        AppFlow.tapRow(events.listView, 0);
        EventFlyerActivity flyer = AppFlow.next(events);
        AppFlow.click(flyer, "Réserver");
        ReservationActivity reservation = AppFlow.next(flyer);
        reservation.date.setText("24/12/2026");
        reservation.time.setText("19:30");
        // Zero people is refused; the answer comes back from the server, so the alert is waited
        // for before its text is read.
        reservation.people.setText("0");
        AppFlow.click(reservation, "Réserver");
        AppFlow.waitFor(AppFlow::alertShowing);
        assertEquals("Reservation refusee: date, heure et nombre de personnes requis", AppFlow.dialogMessage());

        // With 4 people the reservation is confirmed; only the message's ending is checked, and
        // the whole message is printed if it fails.
        reservation.people.setText("4");
        AppFlow.click(reservation, "Réserver");
        AppFlow.waitFor(() -> AppFlow.dialogMessage().contains("confirmee"));
        assertTrue(AppFlow.dialogMessage(), AppFlow.dialogMessage().endsWith(" confirmee pour 4 personnes le 24/12/2026 a 19:30"));
    }
}
