package com.fenbebex.cinqcoins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): the launcher under Robolectric with the stub server answering. It
 * prints what the screen shows, then taps each text that -Dtaps names (';' between them) and
 * prints each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppFlow.startStub();
        Activity screen = Robolectric.buildActivity(ChooseBranchActivity.class).setup().get();
        print(screen);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("-- tap: " + tap);
            AppFlow.click(screen, tap);
            if (shadowOf(screen).peekNextStartedActivity() != null) screen = AppFlow.next(screen);
            Thread.sleep(1000);
            AppFlow.waitFor(() -> true);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        System.out.print(AppFlow.screenText(screen.getWindow().getDecorView()));
        Dialog dialog = AppFlow.dialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            System.out.print(AppFlow.screenText(dialog.getWindow().getDecorView()));
        }
    }
}
