package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start (see README): the launcher under Robolectric with the stub server answering. It
 * prints what the screen shows, then takes each step that -Dtaps names (';' between them), in the
 * dialog that is up or else on the screen: a text to tap, Label=value to type value into the
 * field that Label names, or a /path that the restaurant requests from the stub server. It prints
 * each toast a step brings up and each screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppFlow.startStub();
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(ChooseBranchActivity.class).setup());
        print(screens.peek().get());
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
            System.out.println("-- tap: " + tap);
            Activity screen = screens.peek().get();
            int toasts = ShadowToast.shownToastCount();
            View dialog = AppFlow.alertShowing() ? AppFlow.dialog().getWindow().getDecorView() : null;
            View inDialog = dialog == null ? null : AppFlow.find(dialog, tap);
            int equals = tap.indexOf('=');
            if (tap.startsWith("/")) {
                System.out.println("== stub: " + AppFlow.stub(tap));
            } else if (equals >= 0) {
                String label = tap.substring(0, equals);
                EditText field = dialog == null ? null : field(dialog, label);
                if (field == null) field = field(screen.getWindow().getDecorView(), label);
                assertNotNull("no field " + label, field);
                field.setText(tap.substring(equals + 1));
            } else if (inDialog != null) {
                AppFlow.tap(inDialog);
            } else {
                AppFlow.click(screen, tap);
            }
            // The user takes five seconds or so before the next step; background requests answer
            // meanwhile, and the screens follow what the app starts and closes.
            for (int second = 0; second < 6; second++) {
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                follow(screens);
            }
            if (ShadowToast.shownToastCount() > toasts) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            print(screens.peek().get());
        }
    }

    /**
     * Opens the screen that the top one started; a screen that closed hands its result back to
     * the one below it, which comes back.
     */
    private static void follow(Deque<ActivityController<? extends Activity>> screens) {
        Intent started = shadowOf(screens.peek().get()).getNextStartedActivity();
        if (started != null) {
            screens.peek().pause().stop();
            screens.push(AppFlow.open(started));
        }
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            Activity done = screens.pop().pause().stop().destroy().get();
            if (shadowOf(done).getResultIntent() != null) {
                shadowOf(screens.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            screens.peek().restart().resume();
        }
    }

    /**
     * The text field that the label names: the one whose hint it is, else the first after the
     * text label; an empty label names the first field.
     */
    private static EditText field(View root, String label) {
        List<View> views = new ArrayList<>();
        flatten(root, views);
        for (View view : views) {
            if (view instanceof EditText && (label.isEmpty() || ((EditText) view).getHint() != null
                    && label.equals(((EditText) view).getHint().toString()))) return (EditText) view;
        }
        boolean after = false;
        for (View view : views) {
            if (after && view instanceof EditText) return (EditText) view;
            after |= label.equals(AppFlow.shown(view));
        }
        return null;
    }

    private static void flatten(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            flatten(((ViewGroup) view).getChildAt(i), views);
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
