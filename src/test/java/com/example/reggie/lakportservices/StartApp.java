/*
 * Runs the real hand-over from the splash to the menu against a portal server and waits until the
 * heading no longer starts with Fetching. It then prints the heading and each grid cell's label
 * and asserts nothing. With no PortalRule, it starts and stops the server itself.
 */
package com.example.reggie.lakportservices;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/** Starts the app against the portal stand-in and prints what its main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PortalServer portal = PortalServer.start();
        MainActivity menu = Screens.mainMenu(Screens.splash());
        Screens.waitUntil(() -> !Screens.text(menu, R.id.heading).startsWith("Fetching"));
        System.out.println("Heading: " + Screens.text(menu, R.id.heading));
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Service " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.textView)).getText());
        }
        portal.stop();
    }
}
