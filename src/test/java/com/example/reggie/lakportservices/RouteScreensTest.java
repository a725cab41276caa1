/*
 * Drives the route form from grid positions 0 and 1 into the seat, route-schedule, voyage-calls
 * and island-report screens. Each result table is read as text through Screens.table. Port spinner
 * positions choose the from and to codes that the portal server matches against its voyage calls,
 * so the expected rows follow from that data. Checks of a filled screen first wait for the table
 * or heading, since pages load in the background; failure cases wait for the screen to finish.
 */
package com.example.reggie.lakportservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.DatePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Seats, the route schedule, a voyage's calls and the island report. */
@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {
    @Rule
    public final PortalRule portal = new PortalRule();

    /** Opens the route form from the grid, picks the ports and submits it. */
    private static <T extends android.app.Activity> T route(int gridPosition, int from, int to) throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, gridPosition);
        Spinner_activity form = Screens.next(menu);
        Screens.pick(form, R.id.spinner_from, from);
        Screens.pick(form, R.id.spinner_to, to);
        form.findViewById(R.id.submit).performClick();
        // next takes the screen the form started last, so the submit must start one or the
        // assertion inside next fails.
        return Screens.next(form);
    }

    @Test
    public void seatsShowEachVoyageWithItsClasses() throws Exception {
        // From 0 to 2 is Arnholm to Cove Point, which two voyages serve.
        HttpExample seats = route(0, 0, 2);
        Screens.waitUntil(() -> !Screens.table(seats).isEmpty());
        assertEquals("Seat Availability: Arnholm-Cove Point", Screens.text(seats, R.id.heading));
        // Each voyage gets a class header row, a data row and a spacer; the second header blanks
        // the ship and date cells and lists only Tern's classes.
        assertEquals("Ship|Departure Date|Bunk|Second|First\n"
                + "Sea Lark|5/3/2027 08:00|40|12|0\n\n"
                + "||Executive|Premium\n"
                + "Tern|7/3/2027 06:00|20|0\n\n", Screens.table(seats));
    }

    @Test
    public void seatsShowAVoyageWithTenClasses() throws Exception {
        // From 4 to 0 has one voyage with ten classes, so the header grows to twelve cells; the
        // table has no fixed column count.
        HttpExample seats = route(0, 4, 0);
        Screens.waitUntil(() -> !Screens.table(seats).isEmpty());
        assertEquals("Ship|Departure Date|Deck|Bunk|Second|First|Executive|Premium|Cabin A|Cabin B|Cabin C|Suite\n"
                + "Gannet|8/3/2027 07:30|80|60|35|4|10|0|2|6|8|1\n\n", Screens.table(seats));
    }

    @Test
    public void answerWithoutItsKeyClosesTheScreen() throws Exception {
        Http_schedule schedule = route(1, 0, 2);
        Screens.waitUntil(() -> !Screens.table(schedule).isEmpty());
        // Set only after the schedule has loaded, so the keyless {} answer reaches the calls page
        // and the later seats page but not this table.
        portal.server.answerEveryPage("{}");
        ViewGroup table = (ViewGroup) schedule.findViewById(R.id.tableLayoutProduct);
        ((ViewGroup) table.getChildAt(1)).getChildAt(0).performClick();
        HttpSecondSchedule calls = Screens.next(schedule);
        Screens.waitUntil(calls::isFinishing);
        // A fresh route submission meets the same {} answer, so the seats screen also closes.
        HttpExample seats = route(0, 0, 2);
        Screens.waitUntil(seats::isFinishing);
    }

    @Test
    public void scheduleListsVoyagesAndAShipOpensItsCalls() throws Exception {
        Http_schedule schedule = route(1, 0, 2);
        Screens.waitUntil(() -> !Screens.table(schedule).isEmpty());
        assertEquals("Ship Schedule: Arnholm-Cove Point", Screens.text(schedule, R.id.heading));
        // Stop counts the calls between from and to: Sea Lark's passage spans two legs, one call
        // in between, so 1; Tern sails straight, so 0.
        assertEquals("Ship|Departure Date|Voyage|Stop\n"
                + "Sea Lark|5/3/2027 08:00|V101|1\n\n"
                + "|||\n"
                + "Tern|7/3/2027 06:00|V102|0\n\n", Screens.table(schedule));

        ViewGroup table = (ViewGroup) schedule.findViewById(R.id.tableLayoutProduct);
        ((ViewGroup) table.getChildAt(4)).getChildAt(0).performClick();
        HttpSecondSchedule calls = Screens.next(schedule);
        Screens.waitUntil(() -> !Screens.table(calls).isEmpty());
        // The double spaces match the key text the voyage page sends.
        assertEquals("Ship Schedule of Tern  for Voyage  V102", Screens.text(calls, R.id.heading));
        // The first call has no arrival and the last has no departure, so those cells are blank.
        assertEquals("Place|Arrival Date&Time|Departure Date&Time\n"
                + "Arnholm||7/3/2027 06:00\n\n"
                + "||\n"
                + "Cove Point|7/3/2027 11:00|\n\n", Screens.table(calls));
    }

    @Test
    public void dateButtonOpensThatDaysReport() throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 0);
        Spinner_activity form = Screens.next(menu);
        DatePicker picker = (DatePicker) form.findViewById(R.id.datePicker3);
        // DatePicker months start at 0, so 2 is March and the report is for 5/3/2027.
        picker.updateDate(2027, 2, 5);
        ViewGroup parent = (ViewGroup) picker.getParent();
        // The date button is found as the view right after the picker in the same parent, so
        // moving it in the layout breaks this lookup.
        parent.getChildAt(parent.indexOfChild(picker) + 1).performClick();

        HttpReport report = Screens.next(form);
        Screens.waitUntil(() -> !Screens.table(report).isEmpty());
        // The heading holds only the date part, leading space included.
        assertEquals(" on 5/3/2027", Screens.text(report, R.id.heading));
        String table = Screens.table(report);
        // Rows from several islands appear, so the report here is not limited to one port; a call
        // whose arrival or departure falls on the date is included.
        assertTrue(table, table.startsWith("Voyage|Ship|Island|Passenger In|Passenger Out|Cargo Packs In|Cargo Packs Out"
                + "|Cargo Weight In|Cargo Weight Out|Arrival Date|Departure Date\n"
                + "V101|Sea Lark|Arnholm|0|118|0|42|0|960||5/3/2027 08:00\n"));
        assertTrue(table, table.contains("V101|Sea Lark|Brackwater|35|27|12|9|250|180|5/3/2027 14:00|5/3/2027 15:00\n"));
        assertTrue(table, table.contains("V103|Puffin|Brackwater|0|51|0|3|0|40||5/3/2027 10:00\n"));
        assertTrue(table, table.contains("V103|Puffin|Driftmoor|20|14|1|2|15|30|5/3/2027 16:00|5/3/2027 17:00\n"));
        // Splitting with -1 keeps the trailing empty piece, so the piece count minus one is the
        // number of line breaks, twelve here.
        assertEquals(12, table.split("\n", -1).length - 1);
    }

    @Test
    public void routeWithNoVoyagesSaysSo() throws Exception {
        // From 5 to 0 is a route that no voyage serves; both screens show the message in the
        // heading and leave the table empty.
        HttpExample seats = route(0, 5, 0);
        Screens.waitUntil(() -> Screens.text(seats, R.id.heading).equals("No Voyages for this Ship"));
        assertEquals("", Screens.table(seats));
        Http_schedule schedule = route(1, 5, 0);
        Screens.waitUntil(() -> Screens.text(schedule, R.id.heading).equals("No Voyages for this Ship"));
        assertEquals("", Screens.table(schedule));
    }

    @Test
    public void unreachablePortalClosesTheScreen() throws Exception {
        portal.makeUnreachable();
        HttpExample seats = route(0, 0, 2);
        Screens.waitUntil(() -> seats.isFinishing()
                && "Network is Slow ..Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }
}
