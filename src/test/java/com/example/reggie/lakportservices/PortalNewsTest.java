/*
 * Covers the menu heading, the device-id log and the messages screen at grid position 4, against
 * the portal server from PortalRule. Results arrive from background work, so each check polls with
 * Screens.waitUntil until the awaited text or finish appears. The unreachable and error-page cases
 * check that the screen gives up with its fields still empty.
 */
package com.example.reggie.lakportservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news line, the device log and the messages screen. */
@RunWith(RobolectricTestRunner.class)
public class PortalNewsTest {
    @Rule
    public final PortalRule portal = new PortalRule();

    @Test
    public void headingShowsTheNewestMessage() throws Exception {
        MainActivity menu = Screens.mainMenu();
        // The server sorts messages by date and, without dates, sends only one, so this is the
        // latest message in its data.
        Screens.waitUntil(() -> Screens.text(menu, R.id.heading).equals("Tern is back in service from 7 March."));
    }

    @Test
    public void headingSaysSoWhenThePortalCannotBeReached() throws Exception {
        // makeUnreachable points the HTTPS proxy port at a socket that is already closed, so every
        // request fails to connect.
        portal.makeUnreachable();
        MainActivity menu = Screens.mainMenu();
        Screens.waitUntil(() -> Screens.text(menu, R.id.heading).equals("Unable to get data.."));
    }

    @Test
    public void grantingThePermissionLogsTheDeviceId() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A fixed device id lets the logged list be compared exactly; a second log call would show
        // up as a second entry.
        shadowOf(phone).setDeviceId("356938035643809");
        Screens.mainMenu();
        // The log request runs in the background after mainMenu grants the permission, so the test
        // waits for it before comparing.
        Screens.waitUntil(() -> !portal.server.loggedIds().isEmpty());
        assertEquals(Collections.singletonList("356938035643809"), portal.server.loggedIds());
    }

    @Test
    public void messagesShowTheNewestFourWithDates() throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 4);
        HttpSms messages = Screens.next(menu);
        // Only m4 is awaited, and m1 to m3 are read right after, so all four are expected to be
        // set together.
        Screens.waitUntil(() -> !Screens.text(messages, R.id.m4).isEmpty());
        // Newest first, each as date, colon, line break, message; dates keep the d/m/yyyy form
        // without zero padding.
        assertEquals("4/3/2027:\nTern is back in service from 7 March.", Screens.text(messages, R.id.m1));
        assertEquals("2/3/2027:\nSea Lark sails from Arnholm at 08:00 on 5 March.", Screens.text(messages, R.id.m2));
        assertEquals("1/3/2027:\nTicket counters at Brackwater open at 07:00.", Screens.text(messages, R.id.m3));
        assertEquals("28/2/2027:\nFernisle jetty repairs finish on 10 March.", Screens.text(messages, R.id.m4));
    }

    @Test
    public void messagesCloseWhenThePortalCannotBeReached() throws Exception {
        portal.makeUnreachable();
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 4);
        HttpSms messages = Screens.next(menu);
        // The screen must both finish and show the slow-network toast, and m1 stays empty, so
        // nothing partial was written.
        Screens.waitUntil(() -> messages.isFinishing()
                && "Network is Slow ..Please try later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Screens.text(messages, R.id.m1));
    }

    @Test
    public void messagesCloseOnAnErrorPage() throws Exception {
        // Every page, the message page included, now returns this HTML instead of the JSON array
        // it normally gives.
        portal.server.answerEveryPage("<html>Server Error</html>");
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 4);
        HttpSms messages = Screens.next(menu);
        Screens.waitUntil(messages::isFinishing);
        assertEquals("", Screens.text(messages, R.id.m1));
    }
}
