/*
 * Drives the courier app's My jobs list and route screen against the test backend, with driver 101
 * as the signed-in courier and 102 as the courier jobs are passed to. Each test changes backend
 * records, then acts through taps or a simulated push (a string map whose n_type picks the kind),
 * and waits with until for the screen or the backend to catch up. openRoute is the shared way onto
 * the route screen. giveAlexAnotherJob only edits data, so each caller follows it with a refresh
 * tap or a push before expecting the extra row.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvobex.routeoptimization.RouteOptimizationActivity;

import org.junit.Test;

import java.util.List;

/** My jobs: passing several to another courier, and the optimised route of them. */
public class RouteTest extends AppRun {
    /** Dispatch gives Alex the open job MX1005. */
    private void giveAlexAnotherJob() {
        // Both properties go on the same backend job record. Editing it updates no screen by
        // itself: every caller then taps refresh or sends a push and waits for one more row.
        backend.find("jobs", "job_id", "1005").addProperty("_driver", "101");
        // Status 4 is also the value TransferTest expects once Alex has taken a job, so this makes
        // 1005 one of his accepted jobs.
        backend.find("jobs", "job_id", "1005").addProperty("st_id", 4);
    }

    /**
     * Tab 2 of My jobs holds the floating route button. The activity is returned so callers can
     * read its private fields by reflection.
     */
    private RouteOptimizationActivity openRoute() {
        signInAlex();
        myJobsTab(2);
        tap(R.id.floatingRoute);
        return on(RouteOptimizationActivity.class);
    }

    /** Routing without drop-offs lists every stop: a job's pickup comes before its drop. */
    @Test
    public void theRouteVisitsMyStopsNearestFirst() {
        // The mode is written before the screen opens, so the first load already uses it.
        driver("101").getAsJsonObject("user_info").addProperty("route_status", 0);
        openRoute();
        // Waits for exactly five stops, so a different stop count fails by timing out rather than
        // by assertion.
        until(() -> rowCount(R.id.recyclerViewStops) == 5);
        List<String> stops = rows(R.id.recyclerViewStops);
        // Both indexes start at -1, so a missing pickup or drop address fails the check below.
        // When an address repeats, the last match is kept.
        int pickup = -1, drop = -1;
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).contains("18 Boar Lane")) pickup = i;
            if (stops.get(i).contains("4 Northgate")) drop = i;
        }
        // The whole stop list is the failure message, so a wrong order is visible in the report.
        assertTrue(stops.toString(), pickup >= 0 && drop > pickup);
        // Index 1 is the second stop, which must belong to job MX2001.
        assertTrue(stops.get(1), stops.get(1).contains("MX2001"));
        // The map is read from the activity's private mMap field. Its public polylines and markers
        // lists let the test see what was drawn.
        com.google.android.gms.maps.GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(current(), "mMap");
        // Markers are only counted once a line has been drawn, so the count is not taken on a
        // half-built map.
        until(() -> !map.polylines.isEmpty());
        // Four pins for five rows, which fits the info card's note that several stops can share
        // one pin.
        assertEquals(4, map.markers.size());
    }

    /**
     * No mode is set beforehand, so the toggle starts from the backend's default. The test only
     * checks that the saved value ends at 0.
     */
    @Test
    public void switchingToRoutingWithoutDropOffsIsSaved() {
        openRoute();
        // The toggle is tapped only after the stops have loaded, so the tap comes after the screen
        // has read the initial mode.
        until(() -> rowCount(R.id.recyclerViewStops) >= 4);
        tap(R.id.tbIsAvailable);
        until(() -> driver("101").getAsJsonObject("user_info").get("route_status").getAsInt() == 0);
    }

    /**
     * A long press on row 0 starts selection with that row, and a plain click then adds row 1. The
     * settle after each step lets the selection update before the next input.
     */
    @Test
    public void selectedJobsArePassedToAnotherCourier() {
        signInAlex();
        myJobsTab(3);
        row(R.id.recycler_view_my_jobs, 0).performLongClick();
        settle();
        row(R.id.recycler_view_my_jobs, 1).performClick();
        settle();
        tap(R.id.btnReassign);
        // Exactly one courier to pick from. Row 0 is then that courier, which the assignments must
        // name (102).
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        tap(R.id.btnConfirm);
        // One assignment record per selected job, so two.
        until(() -> backend.list("assignments").size() == 2);
        for (com.google.gson.JsonElement a : backend.list("assignments")) assertEquals("102", a.getAsJsonObject().get("to").getAsString());
    }

    /**
     * A push of type 14 about MX2001 must show the chat marker on row 0, which assumes MX2001 is
     * first in tab 3.
     */
    @Test
    public void aChatMessageMarksTheJobsRow() {
        signInAlex();
        myJobsTab(3);
        java.util.Map<String, String> chat = new java.util.HashMap<>();
        chat.put("n_type", "14");
        chat.put("chat_type", "2");
        chat.put("job_id", "2001");
        chat.put("d_job_id", "MX2001");
        chat.put("message", "Customer: please ring the bell");
        push(chat);
        until(() -> row(R.id.recycler_view_my_jobs, 0).findViewById(R.id.frmChatView).getVisibility() == android.view.View.VISIBLE);
    }

    /**
     * Tab 3 must grow to four rows, so it starts with three, and 1005 only appears after the
     * type-6 push makes the list reload.
     */
    @Test
    public void aPushThatMyJobsChangedReloadsThem() {
        signInAlex();
        myJobsTab(3);
        giveAlexAnotherJob();
        java.util.Map<String, String> changed = new java.util.HashMap<>();
        changed.put("n_type", "6");
        changed.put("message", "Dispatch gave you a new job.");
        push(changed);
        until(() -> rowCount(R.id.recycler_view_my_jobs) == 4);
    }

    /** With route optimisation on for the account (which skip_jobs reports), tapping a stop draws the way there. */
    @Test
    public void tappingAStopDrawsTheWayThere() {
        signInAlex();
        // Must run before the route screen opens, which per the comment above is what turns route
        // optimisation on.
        pass(31);
        myJobsTab(2);
        tap(R.id.floatingRoute);
        RouteOptimizationActivity screen = on(RouteOptimizationActivity.class);
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        // Clicks the row's mainConstraint child, not the row itself; that child carries the tap
        // handler.
        row(R.id.recyclerViewStops, 1).findViewById(R.id.mainConstraint).performClick();
        // Waits on the activity's private polylineFromCurrent field, which stays null until a way
        // has been drawn.
        until(() -> org.robolectric.util.ReflectionHelpers.getField(screen, "polylineFromCurrent") != null);
        com.google.android.gms.maps.model.Polyline way = org.robolectric.util.ReflectionHelpers.getField(screen, "polylineFromCurrent");
        // The last point of the drawn way must be the tapped stop, to four decimal places of
        // latitude.
        assertEquals(53.7955, way.getPoints().get(way.getPoints().size() - 1).latitude, 1e-4);
    }

    @Test
    public void aStopsInfoWindowOpensItsJob() {
        RouteOptimizationActivity screen = openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        com.google.android.gms.maps.GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(screen, "mMap");
        until(() -> !map.markers.isEmpty());
        // The map's info window listener is called directly with the first marker, standing in for
        // a tap on its bubble.
        map.onInfoWindowClickListener.onInfoWindowClick(map.markers.get(0));
        // Passes only if the job details screen is now current.
        on(com.melvobex.JobsAvailable.Job_Details_Map_Activity.class);
    }

    @Test
    public void theRouteIsReoptimisedAtMostOnceAMinute() {
        openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        int before = rowCount(R.id.recyclerViewStops);
        giveAlexAnotherJob();
        // The first refresh is allowed and picks up job 1005.
        tap(R.id.imgRefresh);
        until(() -> rowCount(R.id.recyclerViewStops) > before);
        // The second tap follows at once with no clock advance, so it falls inside the one-minute
        // limit and only shows the toast.
        tap(R.id.imgRefresh);
        assertEquals("The route can be re-optimised once a minute.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoCardExplainsThePins() {
        RouteOptimizationActivity screen = openRoute();
        // Each tap on the card toggles the explanation: shown after the first tap, gone after the
        // second.
        tap(R.id.cardInfo);
        assertTrue(screenText(), screenText().contains("A * on a pin means several stops share that address."));
        tap(R.id.cardInfo);
        assertTrue(!screenText().contains("A * on a pin"));
    }

    /**
     * A type-2 push while the route is open must reload it and bring in job 1005 as extra stops.
     */
    @Test
    public void aPushThatTheRouteChangedReoptimisesIt() {
        openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        int before = rowCount(R.id.recyclerViewStops);
        giveAlexAnotherJob();
        java.util.Map<String, String> changed = new java.util.HashMap<>();
        changed.put("n_type", "2");
        changed.put("message", "Your route has changed.");
        push(changed);
        until(() -> rowCount(R.id.recyclerViewStops) > before);
    }

    @Test
    public void navigatingToAStopOffersGoogleMapsOrWaze() {
        // Both navigation apps are registered with the shadow package manager, so the app treats
        // them as installed and offers both.
        for (String app : new String[]{"com.google.android.apps.maps", "com.waze"}) {
            android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
            p.packageName = app;
            org.robolectric.Shadows.shadowOf(this.app.getPackageManager()).installPackage(p);
        }
        openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        // Clicks the row's mapView child, which opens the choice of navigation app.
        row(R.id.recyclerViewStops, 1).findViewById(R.id.mapView).performClick();
        settle();
        tap(R.id.llWazeMap);
        // outside holds the intent the app sent out of itself, which must be addressed to Waze.
        assertEquals("com.waze", outside.getPackage());
    }

    /** A route push that came while the app was in the background is acted on when the driver comes back. */
    @Test
    public void comingBackAfterARoutePushReoptimisesTheRoute() {
        openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        int before = rowCount(R.id.recyclerViewStops);
        // The push arrives while the app is in the background. The row count can only grow after
        // returnToApp.
        leaveApp();
        giveAlexAnotherJob();
        java.util.Map<String, String> changed = new java.util.HashMap<>();
        changed.put("n_type", "2");
        changed.put("message", "Your route has changed.");
        push(changed);
        returnToApp();
        until(() -> rowCount(R.id.recyclerViewStops) > before);
    }

    /** A job-changed push while the route is open moves it on through CustomModel: the route is fetched again. */
    @Test
    public void aJobPushWhileOnTheRouteFetchesItAgain() {
        // The same type-6 push as on My jobs, this time sent while the route screen is open.
        openRoute();
        until(() -> rowCount(R.id.recyclerViewStops) >= 3);
        int before = rowCount(R.id.recyclerViewStops);
        giveAlexAnotherJob();
        java.util.Map<String, String> changed = new java.util.HashMap<>();
        changed.put("n_type", "6");
        changed.put("message", "Dispatch gave you a new job.");
        push(changed);
        until(() -> rowCount(R.id.recyclerViewStops) > before);
    }

    @Test
    public void selectAllPicksEveryJobThatCanBePassedOn() {
        signInAlex();
        myJobsTab(3);
        row(R.id.recycler_view_my_jobs, 0).performLongClick();
        settle();
        com.melvobex.JobsAvailable.My_Job_Fragment jobs = null;
        // The My jobs fragment sits inside a child fragment manager, so each top-level fragment's
        // children are searched. The last match wins, and none leaves jobs null, which fails
        // below.
        for (androidx.fragment.app.Fragment f : ((Dashboard) current()).getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof com.melvobex.JobsAvailable.My_Job_Fragment) jobs = (com.melvobex.JobsAvailable.My_Job_Fragment) c;
            }
        }
        // The selection started by the long press is read from the fragment's private actionMode
        // field, so its menu can be used directly.
        androidx.appcompat.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(jobs, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        settle();
        tap(R.id.btnReassign);
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        tap(R.id.btnConfirm);
        // Three assignments means select all took every job in tab 3.
        until(() -> backend.list("assignments").size() == 3);
    }
}
