package com.fenbebex.cinqcoins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start (see README): the launcher under Robolectric with the stub server answering. It
 * prints what the screen shows, then taps each text that -Dtaps names (';' between them), in the
 * dialog that is up or else on the screen, and prints each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppFlow.startStub();
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(ChooseBranchActivity.class).setup().get());
        print(screens.peek());
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("-- tap: " + tap);
            Activity screen = screens.peek();
            View inDialog = AppFlow.alertShowing() ? AppFlow.find(AppFlow.dialog().getWindow().getDecorView(), tap) : null;
            if (inDialog != null) AppFlow.tap(inDialog);
            else AppFlow.click(screen, tap);
            if (shadowOf(screen).peekNextStartedActivity() != null) screens.push(AppFlow.next(screen));
            // A screen that closed hands its result back to the one below it.
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                Activity done = screens.pop();
                if (shadowOf(done).getResultIntent() != null) {
                    shadowOf(screens.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
            Thread.sleep(1000);
            AppFlow.waitFor(() -> true);
            print(screens.peek());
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
