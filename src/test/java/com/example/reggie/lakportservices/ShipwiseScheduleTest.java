/*
 * Opens the ship-wise form at grid position 5, picks a ship spinner entry, submits, and reads the
 * schedule screen that follows. Entry 0 asks for every ship, entries 9 and 10 for groups, and the
 * others for one ship. The table carries a Ship column except when one ship is shown.
 */
package com.example.reggie.lakportservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ship-wise schedule of one ship, of every ship or of a group. */
@RunWith(RobolectricTestRunner.class)
public class ShipwiseScheduleTest {
    @Rule
    public final PortalRule portal = new PortalRule();

    private static Http_display_schedule schedule(int shipPosition) throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 5);
        Http_Ship_Detail_Schedule form = Screens.next(menu);
        Screens.pick(form, R.id.spinner_ships, shipPosition);
        form.findViewById(R.id.submit_ship).performClick();
        Http_display_schedule schedule = Screens.next(form);
        // Waits for either rows or a heading with a line break, because a ship without voyages
        // only adds a second heading line and leaves the table empty.
        Screens.waitUntil(() -> !Screens.table(schedule).isEmpty() || Screens.text(schedule, R.id.heading).contains("\n"));
        return schedule;
    }

    @Test
    public void oneShipShowsItsCallsWithoutAShipColumn() throws Exception {
        Http_display_schedule schedule = schedule(1);
        assertEquals("Ship Schedule: Sea Lark", Screens.text(schedule, R.id.heading));
        // Only a voyage's first call row carries its number, and a spacer and a blank-cells row
        // separate the calls.
        assertEquals("Voyage No|Place|Arrival Date|Departure Date\n"
                + "V101|Arnholm||5/3/2027 08:00\n\n"
                + "|||\n"
                + "|Brackwater|5/3/2027 14:00|5/3/2027 15:00\n\n"
                + "|||\n"
                + "|Cove Point|6/3/2027 07:00|\n\n", Screens.table(schedule));
    }

    @Test
    public void everyShipOrAGroupShowsTheShipColumn() throws Exception {
        String all = Screens.table(schedule(0));
        assertTrue(all, all.startsWith("Voyage No|Ship|Place|Arrival Date|Departure Date\nV101|Sea Lark|Arnholm||5/3/2027 08:00\n"));
        // Nineteen calls, each taking three lines (data row, spacer and the blank-cells row
        // between calls), counted as line breaks from a split with -1.
        assertEquals(19 * 3, all.split("\n", -1).length - 1);

        String fast = Screens.table(schedule(9));
        assertTrue(fast, fast.startsWith("Voyage No|Ship|Place|Arrival Date|Departure Date\nV102|Tern|Arnholm||7/3/2027 06:00\n"));
        assertTrue(fast, fast.contains("V107|Skua|Cove Point||13/3/2027 08:00\n"));
        // Entry 9 holds Tern and Skua but neither Sea Lark nor Gannet, so the choice filters by
        // group.
        assertTrue(fast, !fast.contains("Sea Lark") && !fast.contains("Gannet"));

        String cargo = Screens.table(schedule(10));
        assertTrue(cargo, cargo.contains("V104|Gannet|Elmsand||8/3/2027 07:30\n") && !cargo.contains("Tern"));
    }

    @Test
    public void shipWithNoVoyagesSaysSoUnderTheHeading() throws Exception {
        Http_display_schedule schedule = schedule(7);
        // The no-voyage note is appended to the heading after a line break rather than shown in
        // the table.
        assertEquals("Ship Schedule: Kittiwake\nNo Voyages for this Ship", Screens.text(schedule, R.id.heading));
        assertEquals("", Screens.table(schedule));
    }
}
