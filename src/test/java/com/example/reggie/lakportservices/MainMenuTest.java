/*
 * Checks the main menu using the Screens helpers, against the portal server that PortalRule runs
 * around each test. The splash hands over by an action intent, and each of the six grid positions
 * starts its screen. The phone-state permission is requested even when started offline, and a
 * denial leaves the menu finishing after a toast.
 */
package com.example.reggie.lakportservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash hands over to the main menu, whose grid opens each service. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Matched exactly, trailing space included, so any change to the app's wording fails both
     * toast checks.
     */
    private static final String NO_PERMISSION = "Please enable sufficient Permissions for running the app and restart. ";

    @Rule
    public final PortalRule portal = new PortalRule();

    @Test
    public void splashHandsOverToTheMainMenu() throws Exception {
        Intent sent = Screens.splash();
        // The splash hands over by action, not by component, so mainMenu(sent) resolves that
        // action through the package manager to find the screen.
        assertEquals("com.example.lakportservices.MainActivity", sent.getAction());
        MainActivity menu = Screens.mainMenu(sent);
        // getChildCount counts only the cells the grid has laid out, so six means all services fit
        // and were drawn.
        assertEquals(6, menu.<android.widget.GridView>findViewById(R.id.gridview).getChildCount());
    }

    @Test
    public void eachGridPositionOpensItsService() throws Exception {
        // Row i gives the class that grid position i starts and its chosen_option extra; null
        // skips the extra check, as for the messages screen.
        String[][] opened = {
                {"Spinner_activity", "seat_availability"}, {"Spinner_activity", "ship_schedule"},
                {"Spinner_activity", "ticket_fare"}, {"Spinner_activity", "ticket_status"},
                {"HttpSms", null}, {"Http_Ship_Detail_Schedule", "detail_schedule"}};
        MainActivity menu = Screens.mainMenu();
        for (int position = 0; position < opened.length; position++) {
            Screens.tap(menu, position);
            // getNextStartedActivity consumes the intent, so each tap is checked against its own
            // start, not an earlier one.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(getClass().getPackage().getName() + "." + opened[position][0], intent.getComponent().getClassName());
            if (opened[position][1] != null) {
                assertEquals(opened[position][1], intent.getStringExtra("chosen_option"));
            }
        }
    }

    @Test
    public void startedOfflineTheMenuStillAsksForThePermission() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is cleared only while the menu is built and is restored at once, so the
        // later tap runs online again.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity menu = Screens.mainMenu();
        shadowOf(network).setActiveNetworkInfo(online);
        // mainMenu grants the permission afterwards, but the request itself was recorded while
        // offline.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        Screens.tap(menu, 0);
        assertEquals(Spinner_activity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionTheMenuClosesWithAToast() throws Exception {
        // Built with show rather than mainMenu, so the permission is never granted and the result
        // below can be a denial.
        MainActivity menu = Screens.show(MainActivity.class, new Intent("com.example.lakportservices.MainActivity"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        menu.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        // After the denial a tap shows the same toast again, and the menu is finishing.
        Screens.tap(menu, 0);
        assertEquals(NO_PERMISSION, ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }
}
