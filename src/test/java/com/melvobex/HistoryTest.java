package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvobex.JobHistory.JobDetailsActivity;

import org.junit.Test;

import java.util.List;

/** Job history: my finished jobs, newest first, and one of them in full. */
public class HistoryTest extends AppRun {
    @Test
    public void finishedJobsAreListedAndOpen() {
        signInAlex();
        tapDrawerItem("Job History");
        until(() -> rowCount(R.id.recycler_view) == 2);
        List<String> rows = rows(R.id.recycler_view);
        assertTrue(rows.toString(), rows.get(0).contains("3 Vicar Ln, Leeds LS2 7JF") && rows.get(1).contains("5 York Pl, Leeds LS1 2DR"));
        row(R.id.recycler_view, 0).performClick();
        on(JobDetailsActivity.class);
        assertTrue(screenText(), screenText().contains("2 Kirkgate, Bradford BD1 1PZ") && screenText().contains("16 Dec 2026 10:05"));
    }
}
