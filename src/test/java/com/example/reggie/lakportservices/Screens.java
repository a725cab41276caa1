package com.example.reggie.lakportservices;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens in Robolectric the way the app joins them. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper, with the background work of AsyncTasks, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so a state already reached returns at once.
        boolean reached = condition.getAsBoolean();
        // 300 rounds of 50 ms give roughly 15 seconds before the assertion fails.
        for (int i = 0; i < 300 && !reached; i++) {
            // The real sleep lets background threads and the network make progress. idleFor then
            // runs main-looper work with the clock advanced by 50 ms.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            reached = condition.getAsBoolean();
        }
        assertTrue("the screen did not reach the expected state", reached);
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen that the given one started last, from the intent that it sent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        // The next screen is built from the very intent sent, so its extras reach it. The class
        // must load by name.
        return show((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Starts the splash screen and waits for the intent that it hands over with. */
    static Intent splash() throws InterruptedException {
        EntryBackground splash = Robolectric.buildActivity(EntryBackground.class).setup().get();
        Intent[] sent = new Intent[1];
        // The one-element array lets the lambda hand the intent out, since it cannot assign a
        // local.
        waitUntil(() -> (sent[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return sent[0];
    }

    static MainActivity mainMenu() throws Exception {
        return mainMenu(new Intent("com.example.lakportservices.MainActivity"));
    }

    /** The main menu that the intent resolves to, with the phone permission granted. */
    static MainActivity mainMenu(Intent open) throws Exception {
        String screen = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        MainActivity menu = show(Class.forName(screen).asSubclass(MainActivity.class), open);
        shadowOf(menu).getNextStartedActivity(); // the permission request, which Robolectric answers below
        // The shadow grant comes first, so the app's own permission checks agree with the GRANTED
        // result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        menu.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return menu;
    }

    static void tap(MainActivity menu, int position) {
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        // The position is also passed as the id, and the grid child must already be laid out.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Picks an entry of a spinner and lets the screen take the selection. */
    static void pick(Activity screen, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        spinner.setSelection(position);
        // The selection shows only after layout, so the test waits until the displayed child shows
        // the chosen item.
        waitUntil(() -> spinner.getSelectedItem().toString().equals(((TextView) spinner.getChildAt(0)).getText().toString()));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The result table, a line a row, its cells' texts trimmed and joined by '|'. */
    static String table(Activity screen) {
        TableLayout table = (TableLayout) screen.findViewById(R.id.tableLayoutProduct);
        StringBuilder out = new StringBuilder();
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                // Cell text is trimmed so padding spaces don't matter. A row with no cells yields
                // a bare newline.
                out.append(c == 0 ? "" : "|").append(((TextView) cell).getText().toString().trim());
            }
            out.append('\n');
        }
        return out.toString();
    }
}
