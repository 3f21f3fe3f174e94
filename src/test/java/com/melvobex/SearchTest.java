/*
 * Tests job search from the jobs screen's search icon in three ways: text search with paging, a
 * barcode scan answered through the camera scanner's result intent, and a search with no matches.
 * Typed searches go through the search helper, which sets the box text and fires the keyboard's
 * search action.
 */
package com.melvobex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.SearchJobs.SearchJobsActivity;

import org.junit.Test;

/** Searching jobs by reference, job number or a scanned barcode, from the jobs screen's app bar. */
public class SearchTest extends AppRun {
    private void search(String text) {
        EditText box = view(R.id.edtSearchText);
        box.setText(text);
        // Fires the keyboard's search key, which submits the query without a button tap.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void searchingByReferencePagesThroughTheMatches() {
        signInAlex();
        tap(R.id.imgJobSearch);
        on(SearchJobsActivity.class);
        search("PO-44");
        // The first page is in once ten rows show. Scrolling to row 9 reaches the end of that page
        // and must load two more, twelve in all.
        until(() -> rowCount(R.id.recyclerJobs) >= 10);
        ((androidx.recyclerview.widget.RecyclerView) view(R.id.recyclerJobs)).scrollToPosition(9);
        until(() -> rowCount(R.id.recyclerJobs) == 12 && rows(R.id.recyclerJobs).get(11).contains("MX10"));
        row(R.id.recyclerJobs, 0).performClick();
        on(Job_Details_Map_Activity.class);
    }

    @Test
    public void aScannedBarcodeFindsMyJob() {
        signInAlex();
        tap(R.id.imgJobSearch);
        on(SearchJobsActivity.class);
        // With the camera already allowed, the scan tap goes straight to the scanner without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(R.id.txtScanImage);
        // The outgoing intent must name a class ending in CaptureActivity, that is, the scanner
        // screen.
        assertTrue(outside.getComponent().getClassName().endsWith("CaptureActivity"));
        // Hands the scanner's result back as if it had read PO-3301, which must find only MX2001.
        answer(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "PO-3301").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        until(() -> rowCount(R.id.recyclerJobs) == 1);
        assertTrue(rows(R.id.recyclerJobs).get(0).contains("MX2001"));
    }

    @Test
    public void aSearchWithoutMatchesSaysSo() {
        signInAlex();
        tap(R.id.imgJobSearch);
        on(SearchJobsActivity.class);
        search("NOPE-1");
        until(() -> screenText().contains("No job matches NOPE-1."));
    }
}
