/*
 * Drives the Job History list from the drawer against the shared backend data. One test marks job
 * 2002 as delivered just now, then checks the row order and opens an older job's detail screen.
 * The other starts from a courier with no finished jobs, adds copies of job 3001 and checks that
 * the list fills in two steps.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvobex.JobHistory.JobDetailsActivity;

import org.junit.Test;

import java.util.List;

/** Job history: my finished jobs, newest first, and one of them in full. */
public class HistoryTest extends AppRun {
    @Test
    public void finishedJobsAreListedNewestFirstAndOpen() {
        // delivered today: it comes first, though the backend holds it before the older ones
        backend.find("jobs", "job_id", "2002").addProperty("st_id", 8);
        // The timestamp uses the same pattern as the times on the detail screen, formatted in US
        // locale so the month abbreviation is English.
        backend.find("jobs", "job_id", "2002").addProperty("_delivered_at", new java.text.SimpleDateFormat("dd MMM yyyy HH:mm", java.util.Locale.US).format(new java.util.Date()));
        signInAlex();
        tapDrawerItem("Job History");
        until(() -> rowCount(R.id.recycler_view) == 3);
        List<String> rows = rows(R.id.recycler_view);
        assertTrue(rows.toString(), rows.get(0).contains("MX2002") && rows.get(1).contains("3 Vicar Ln, Leeds LS2 7JF") && rows.get(2).contains("5 York Pl, Leeds LS1 2DR"));
        assertTrue(rows.get(1), rows.get(1).contains("[Earned] [20.00]") && !rows.get(1).contains("Return to"));
        row(R.id.recycler_view, 1).performClick();
        on(JobDetailsActivity.class);
        assertTrue(screenText(), screenText().contains("2 Kirkgate, Bradford BD1 1PZ") && screenText().contains("16 Dec 2026 10:05"));
    }

    @Test
    public void anEmptyHistoryRefreshesAndThenPagesOnScroll() {
        signIn("sam@melvobex.example", "Courier#2024");
        tapDrawerItem("Job History");
        until(() -> screenText().contains("You have no finished jobs yet."));
        // Job 3001 is the template: each copy keeps its fields and changes only job_id and
        // _driver.
        com.google.gson.JsonObject done = backend.find("jobs", "job_id", "3001");
        for (int i = 0; i < 12; i++) {
            com.google.gson.JsonObject job = done.deepCopy();
            // The copies get ids 4100 to 4111 and are all given driver 102.
            job.addProperty("job_id", String.valueOf(4100 + i));
            job.addProperty("_driver", "102");
            backend.list("jobs").add(job);
        }
        pullToRefresh(R.id.swiperefresh);
        // Twelve copies exist, but the first load stops at 10 rows; fetching row 9, the last of
        // them, is followed by the remaining 2.
        until(() -> rowCount(R.id.recycler_view) == 10);
        row(R.id.recycler_view, 9);
        until(() -> rowCount(R.id.recycler_view) == 12);
    }
}
