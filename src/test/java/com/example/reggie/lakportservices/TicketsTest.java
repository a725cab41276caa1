/*
 * Covers the ticket-fare form at grid position 2 and the ticket-status form at position 3. The
 * fare helper reuses one form, picking a category and submitting again, so both fare screens share
 * one route choice. Status checks cover a held ticket and a malformed id refused on the form. They
 * also cover an unknown id and pages that give an error or an answer without the ticket key.
 */
package com.example.reggie.lakportservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ticket fare and the ticket status. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    @Rule
    public final PortalRule portal = new PortalRule();

    private static Http_Fare fare(Spinner_activity form, int category) throws Exception {
        Screens.pick(form, R.id.category, category);
        form.findViewById(R.id.submit).performClick();
        // Each submit starts a new fare screen and next consumes that start, so two calls give two
        // separate screens.
        Http_Fare fare = Screens.next(form);
        Screens.waitUntil(() -> !Screens.table(fare).isEmpty());
        return fare;
    }

    @Test
    public void eachCategoryShowsItsFaresForTheRoute() throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 2);
        Spinner_activity form = Screens.next(menu);
        Screens.pick(form, R.id.spinner_from, 0);
        Screens.pick(form, R.id.spinner_to, 2);

        Http_Fare tourist = fare(form, 0);
        assertEquals("Ticket Fare: Arnholm-Cove Point", Screens.text(tourist, R.id.heading));
        // There are two spaces after the colon.
        assertEquals("Category:  Tourist", Screens.text(tourist, R.id.category));
        // Laid out like seats: a class header, a ship row and a spacer per ship. Sea Lark's
        // passage spans two legs, so its fares are twice its per-leg values.
        assertEquals("Ship|Bunk|Second|First\nSea Lark|300|500|800\n\n|Executive|Premium\nTern|600|900\n\n",
                Screens.table(tourist));

        Http_Fare islander = fare(form, 1);
        assertEquals("Category:  Islander", Screens.text(islander, R.id.category));
        assertEquals("Ship|Bunk|Second|First\nSea Lark|100|180|320\n\n|Executive|Premium\nTern|210|320\n\n",
                Screens.table(islander));
    }

    private static Spinner_activity ticketForm(String id) throws Exception {
        MainActivity menu = Screens.mainMenu();
        Screens.tap(menu, 3);
        Spinner_activity form = Screens.next(menu);
        ((EditText) form.findViewById(R.id.editText)).setText(id);
        form.findViewById(R.id.submit).performClick();
        return form;
    }

    @Test
    public void malformedTicketIdIsRefusedInPlace() throws Exception {
        Spinner_activity form = ticketForm("ABC12345");
        // The error sits on the field and no screen is started.
        assertEquals("Enter Valid ticket id", ((EditText) form.findViewById(R.id.editText)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void heldTicketShowsPassengerJourneyAndStatus() throws Exception {
        // ABCD1234 passes the form and matches a ticket row; the server compares ids ignoring
        // case.
        HttpTicketStatus status = Screens.next(ticketForm("ABCD1234"));
        Screens.waitUntil(() -> !Screens.table(status).isEmpty());
        assertEquals("Ticket Status of Mara Quill", Screens.text(status, R.id.heading));
        // Shown as two header-and-row pairs, each followed by a spacer.
        assertEquals("Departure Date|From|To|Class Name|Cabin No|Birthno\n"
                + "5/3/2027 08:00|Arnholm|Cove Point|First|C12|4\n\n"
                + "Name|Age|Gender|Category|Fare|Status\n"
                + "Mara Quill|34|F|Tourist|800|Confirmed\n\n", Screens.table(status));
    }

    @Test
    public void unknownTicketIdIsInvalidInput() throws Exception {
        // For an unknown id the page answers the text false, and the screen shows Invalid Input
        // and finishes.
        HttpTicketStatus status = Screens.next(ticketForm("ZZZZ9999"));
        Screens.waitUntil(() -> status.isFinishing() && "Invalid Input".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Screens.table(status));
    }

    @Test
    public void anErrorPageOrAnAnswerWithoutTheTicketClosesTheScreen() throws Exception {
        // Each pass sets a new answer for every page and opens a fresh menu and form, so each
        // failure is checked on its own.
        for (String answer : new String[]{"<html>Server Error</html>", "{}"}) {
            portal.server.answerEveryPage(answer);
            HttpTicketStatus status = Screens.next(ticketForm("ABCD1234"));
            Screens.waitUntil(status::isFinishing);
            assertEquals("", Screens.table(status));
        }
    }
}
