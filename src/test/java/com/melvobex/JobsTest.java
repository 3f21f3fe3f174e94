/*
 * Tests the open jobs list on the Dashboard: the order and paging of rows, opening a job's
 * details, accepting through the confirmation dialog, the refusals, the depot case and the empty
 * list. Each test signs in through signInAlex and then reads or changes the shared backend records
 * by job_id, so a check can cover both what the screen shows and what was stored. The lambdas
 * handed to until read rowCount or backend state again each time they run, so a test can wait for
 * a value instead of reading it once.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melvobex.JobsAvailable.Job_Details_Map_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The open jobs list: nearest first, paging, opening and accepting a job. */
public class JobsTest extends AppRun {
    /**
     * Signs in and then calls goAvailable with driver id 101, the id later expected in a job's
     * _driver field. Tests that need an accept to succeed start here, while
     * unavailableDriverIsAskedToSwitchOn uses plain signInAlex to get the refusal.
     */
    private Dashboard availableAlex() {
        Dashboard d = signInAlex();
        goAvailable("101");
        return d;
    }

    @Test
    public void openJobsComeNearestFirstAPageAtATime() {
        signInAlex();
        // Waiting for at least three rows, not an exact count, lets the first-row check run before
        // every page has arrived.
        until(() -> rowCount(R.id.recycler_view) >= 3);
        List<String> first = rows(R.id.recycler_view);
        assertTrue(first.get(0), first.get(0).contains("MX1001"));
        // Twelve rows means more pages were added after the first; index 11 is the last of them.
        until(() -> rowCount(R.id.recycler_view) == 12);
        assertTrue(rows(R.id.recycler_view).get(11).contains("MX1006"));
    }

    @Test
    public void tappingAJobOpensItsDetails() {
        signInAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        row(R.id.recycler_view, 0).performClick();
        settle();
        on(Job_Details_Map_Activity.class);
        assertTrue(screenText(), screenText().contains("3 Park Row, Leeds LS1 5HD"));
    }

    @Test
    public void acceptingAJobMakesItMine() {
        availableAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        // The click goes to the row's llAccept view, not the row itself, because clicking the row
        // opens the details screen, as in the test above.
        row(R.id.recycler_view, 0).findViewById(R.id.llAccept).performClick();
        settle();
        // Accepting asks for confirmation first, and btnYes on the dialog returned by alert()
        // sends it.
        alert().findViewById(R.id.btnYes).performClick();
        on(Job_Details_Map_Activity.class);
        // The record now carries driver 101 and st_id 4, the same values the refused-accept test
        // writes by hand to mark a job as taken.
        assertEquals("101", backend.find("jobs", "job_id", "1001").get("_driver").getAsString());
        assertEquals(4, backend.find("jobs", "job_id", "1001").get("st_id").getAsInt());
    }

    @Test
    public void acceptIsRefusedWhenAnotherCourierTookTheJob() {
        availableAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        // The job changes only after the list has loaded, so the row still offers Accept while the
        // backend already names driver 102 with st_id 4.
        backend.find("jobs", "job_id", "1001").addProperty("_driver", "102");
        backend.find("jobs", "job_id", "1001").addProperty("st_id", 4);
        row(R.id.recycler_view, 0).findViewById(R.id.llAccept).performClick();
        settle();
        alert().findViewById(R.id.btnYes).performClick();
        until(() -> "This job has already been taken by another courier.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on Dashboard and does not move to the details screen as a successful
        // accept does.
        assertTrue(current() instanceof Dashboard);
    }

    @Test
    public void unavailableDriverIsAskedToSwitchOn() {
        signInAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        row(R.id.recycler_view, 0).findViewById(R.id.llAccept).performClick();
        settle();
        assertTrue(screenText(), screenText().contains("Please switch yourself to available first."));
        // _driver is still an empty string, so the accept never reached the backend.
        assertEquals("", backend.find("jobs", "job_id", "1001").get("_driver").getAsString());
    }

    @Test
    public void aDepotJobIsCollectedFromTheDepot() {
        availableAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        // The depot job is looked up by its reference, MX1003, rather than by row index.
        View depot = rowWith(R.id.recycler_view, "MX1003");
        assertTrue(text(depot), text(depot).contains("Collect"));
        depot.findViewById(R.id.llAccept).performClick();
        settle();
        alert().findViewById(R.id.btnYes).performClick();
        on(Job_Details_Map_Activity.class);
        // For this depot job, accepting stores st_id 23 instead of the 4 seen for MX1001.
        assertEquals(23, backend.find("jobs", "job_id", "1003").get("st_id").getAsInt());
    }

    @Test
    public void aDepotJobIsCollectedFromItsScreen() {
        availableAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        rowWith(R.id.recycler_view, "MX1003").performClick();
        on(Job_Details_Map_Activity.class);
        // shown gives the name of the view showing among JOB_ACTIONS, here llDepot.
        assertEquals("llDepot", shown(JOB_ACTIONS));
        assertTrue(screenText(), screenText().contains("7 Market St, Bradford BD1 1LH"));
        tap(R.id.txtCollectFromDepot);
        assertTrue(screenText(), screenText().contains("Leeds Depot"));
        tap(R.id.btnConfirm);
        // The confirm button on this screen gives the same st_id 23 as accepting from the list.
        until(() -> backend.find("jobs", "job_id", "1003").get("st_id").getAsInt() == 23);
    }

    @Test
    public void jobsTakenElsewhereAreDroppedAndAnEmptyListSaysSo() {
        signInAlex();
        until(() -> rowCount(R.id.recycler_view) >= 3);
        for (com.google.gson.JsonElement e : backend.list("jobs")) {
            // Every job with st_id 2 or 22 gets driver 102 and st_id 4, the same change as in the
            // refused-accept test, so no job is left for this driver.
            if (e.getAsJsonObject().get("st_id").getAsInt() == 2 || e.getAsJsonObject().get("st_id").getAsInt() == 22) {
                e.getAsJsonObject().addProperty("_driver", "102");
                e.getAsJsonObject().addProperty("st_id", 4);
            }
        }
        // pass(31) is the only step between the backend change and the wait for an empty list; no
        // refresh is triggered by hand.
        pass(31);
        until(() -> rowCount(R.id.recycler_view) == 0);
        assertTrue(screenText(), screenText().contains("No jobs available"));
    }
}
