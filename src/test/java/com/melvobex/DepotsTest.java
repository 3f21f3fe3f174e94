/*
 * Exercises the depot screens: finding depots on the map or through a search list, opening a
 * depot's list of jobs to deliver there or collect from there, and acting on the jobs selected.
 * depotsScreen() waits until the fragment exists and its map holds both depots' markers, and
 * openDepot() clicks the first marker's info window and then picks deliver or collect. Job actions
 * follow one order: a long press starts the selection, clicks add further rows, an action button
 * is tapped and then confirmed. Each test then polls the backend's job record for the new status
 * and driver.
 */
package com.melvobex;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.melvobex.depot.DepotJobsListingActivity;
import com.melvobex.depot.DepotsFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Depots: the company's depots on the map, and a depot's jobs left there by the driver. */
public class DepotsTest extends AppRun {
    /** Opens the depots screen from the drawer and waits for both depots on its map. */
    private DepotsFragment depotsScreen() {
        tapDrawerItem("Depots");
        DepotsFragment[] depots = new DepotsFragment[1];
        // The fragment and its map appear asynchronously, so both are searched for again on each
        // poll; the one-element array lets the lambda hand the fragment back.
        until(() -> {
            for (Fragment f : ((Dashboard) current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof DepotsFragment) depots[0] = (DepotsFragment) f;
            }
            GoogleMap map = depots[0] == null ? null : org.robolectric.util.ReflectionHelpers.getField(depots[0], "mMap");
            return map != null && map.markers.size() == 2;
        });
        return depots[0];
    }

    private void openDepot(String choice) {
        GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(depotsScreen(), "mMap");
        // Marker 0 is the depot whose name the screen-text check below expects.
        map.onInfoWindowClickListener.onInfoWindowClick(map.markers.get(0));
        settle();
        assertTrue(screenText(), screenText().contains("Leeds Depot"));
        tap(choice.equals("deliver") ? R.id.llDeliverToDepot : R.id.llCollectFromDepot);
        on(DepotJobsListingActivity.class);
    }

    @Test
    public void myJobForADepotIsLeftThere() {
        signInAlex();
        openDepot("deliver");
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
        // shown() names the visible action buttons; in deliver mode only Deliver is offered.
        assertEquals("btnDeliver", shown(R.id.btnCollect, R.id.btnReassign, R.id.btnDeliver));
        assertTrue(rows(R.id.recyclerViewDepotJobs).get(0), rows(R.id.recyclerViewDepotJobs).get(0).contains("22 Briggate"));
        row(R.id.recyclerViewDepotJobs, 0).performLongClick();
        settle();
        tap(R.id.btnDeliver);
        tap(R.id.btnConfirm);
        // Once delivered to the depot, the job has status 22 and no driver.
        until(() -> backend.find("jobs", "job_id", "2004").get("st_id").getAsInt() == 22);
        assertEquals("", backend.find("jobs", "job_id", "2004").get("_driver").getAsString());
        // its next leg starts at the depot's address and names the final recipient
        assertEquals("5 Sweet St, Leeds LS11 9DB", backend.find("jobs", "job_id", "2004").get("frm_addr").getAsString());
        assertEquals("Recipient 2004 07700902004", backend.find("jobs", "job_id", "2004").get("to_nm").getAsString()
                + " " + backend.find("jobs", "job_id", "2004").get("to_mb").getAsString());
        // it now waits at the depot for a courier to collect it, on its way to its final destination
        on(Dashboard.class);
        goAvailable("101");
        // The same job is now taken back from the collect side of the same depot.
        openDepot("collect");
        until(() -> String.join("|", rows(R.id.recyclerViewDepotJobs)).contains("9 High St, York"));
        rowWith(R.id.recyclerViewDepotJobs, "PO-3304").performLongClick();
        settle();
        tap(R.id.btnCollect);
        tap(R.id.btnConfirm);
        until(() -> backend.find("jobs", "job_id", "2004").get("st_id").getAsInt() == 23);
        assertEquals("101", backend.find("jobs", "job_id", "2004").get("_driver").getAsString());
    }

    @Test
    public void jobsWaitingAtTheDepotAreCollectedTogether() {
        // Job 2004 is set directly in the backend as waiting at depot 1, so the collect list holds
        // it beside job 1003.
        JsonObject left = backend.find("jobs", "job_id", "2004");
        left.addProperty("st_id", 22);
        left.addProperty("_driver", "");
        left.addProperty("fr_depot", 1);
        left.addProperty("_from_depot_id", "1");
        signInAlex();
        goAvailable("101");
        openDepot("collect");
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 2);
        assertEquals("btnCollect btnReassign", shown(R.id.btnCollect, R.id.btnReassign, R.id.btnDeliver));
        row(R.id.recyclerViewDepotJobs, 0).performLongClick();
        settle();
        // After the long press starts the selection, a plain click adds the second row, so both
        // jobs are collected in one action.
        row(R.id.recyclerViewDepotJobs, 1).performClick();
        settle();
        tap(R.id.btnCollect);
        tap(R.id.btnConfirm);
        until(() -> backend.find("jobs", "job_id", "1003").get("st_id").getAsInt() == 23 && left.get("st_id").getAsInt() == 23);
        assertEquals("101", backend.find("jobs", "job_id", "1003").get("_driver").getAsString());
        assertEquals("101", left.get("_driver").getAsString());
        until(() -> ShadowToast.showedToast("The job is collected from the depot."));
    }

    @Test
    public void aDepotJobTakenFromTransferRequestsIsInTheDepotsCollectList() {
        // Sam passed MX1003, waiting at Leeds Depot, to Alex
        samOffersAlex("1003");
        alexAcceptsFromTheList();
        // Accepting the transfer makes driver 101 the job's holder, and the job is then listed for
        // collection.
        until(() -> "101".equals(backend.find("jobs", "job_id", "1003").get("_driver").getAsString()));
        on(Dashboard.class);
        openDepot("collect");
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
        row(R.id.recyclerViewDepotJobs, 0).performLongClick();
        settle();
        tap(R.id.btnCollect);
        tap(R.id.btnConfirm);
        until(() -> backend.find("jobs", "job_id", "1003").get("st_id").getAsInt() == 23);
    }

    @Test
    public void aDepotsJobsAreSearchedByReference() {
        signInAlex();
        openDepot("collect");
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
        android.widget.EditText box = view(R.id.edtSearchText);
        box.setText("PO-9999");
        // The search runs on the keyboard's search action, so the action is fired after setting
        // the text; an unknown reference gives the empty-list message.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until(() -> screenText().contains("No jobs are waiting at this depot."));
        box.setText("PO-4413");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
    }

    @Test
    public void theDepotListIsSearchedAndGivesAllDepotsBackWhenClosed() {
        signInAlex();
        tapDrawerItem("Depots");
        // The search menu item opens a list of both depots; filtering by "york" leaves one, and
        // picking it shows that depot's address in an alert.
        shadowOf(current()).clickMenuItem(R.id.action_search);
        settle();
        until(() -> rowCount(R.id.recyclerDriver) == 2);
        type(R.id.edtSearchDriver, "york");
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        settle();
        assertTrue(screenText(), screenText().contains("9 Layerthorpe, York YO31 7UZ"));
        alert().dismiss();
        settle();
        // Searching again after the alert is dismissed lists both depots, so the earlier filter is
        // not kept.
        shadowOf(current()).clickMenuItem(R.id.action_search);
        settle();
        until(() -> rowCount(R.id.recyclerDriver) == 2);
    }

    @Test
    public void aDepotJobFoundByItsScannedLabelIsPassedToAnotherCourier() {
        signInAlex();
        openDepot("collect");
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
        // With camera permission granted, the scan tap starts the capture activity directly, and
        // answer() returns the scanned text as its result.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        tap(R.id.txtScanImage);
        assertTrue(outside.getComponent().getClassName().endsWith("CaptureActivity"));
        answer(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", "PO-9999").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        until(() -> screenText().contains("No jobs are waiting at this depot."));
        tap(R.id.txtScanImage);
        answer(android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", "PO-4413").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        until(() -> rowCount(R.id.recyclerViewDepotJobs) == 1);
        row(R.id.recyclerViewDepotJobs, 0).performLongClick();
        settle();
        tap(R.id.btnReassign);
        // The reassign list offers one other courier, and choosing it records courier 102 on job
        // 1003.
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        tap(R.id.btnConfirm);
        until(() -> "102".equals(backend.find("jobs", "job_id", "1003").get("assign_courier_id").getAsString()));
    }

    @Test
    public void myPositionCentresTheMapAndBackZoomsOutBeforeLeaving() {
        signInAlex();
        DepotsFragment depots = depotsScreen();
        GoogleMap map = org.robolectric.util.ReflectionHelpers.getField(depots, "mMap");
        tap(R.id.fabMyLocation);
        // My-location centres the map on the device's position at zoom 17; the first back press
        // zooms out and reports it handled, the second returns false so the screen can be left.
        assertEquals(53.7997, map.getCameraPosition().target.latitude, 0.001);
        assertEquals(17f, map.getCameraPosition().zoom, 0.01);
        assertTrue(depots.onBackPressed());
        assertTrue(map.getCameraPosition().zoom < 17f);
        assertFalse(depots.onBackPressed());
    }
}
