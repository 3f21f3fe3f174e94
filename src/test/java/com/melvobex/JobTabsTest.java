package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.List;

/** The jobs screen's two tabs, locked while jobs are being selected. */
public class JobTabsTest extends AppRun {
    @Test
    public void myJobsTabListsMyJobsAndLocksWhileSelecting() {
        signInAlex();
        TabLayout tabs = view(R.id.tabs);
        tabs.getTabAt(1).select();
        settle();
        until(() -> rowCount(R.id.recycler_view_my_jobs) == 3);
        String mine = String.join("|", rows(R.id.recycler_view_my_jobs));
        assertTrue(mine, mine.contains("MX2001") && mine.contains("MX2002") && !mine.contains("MX2003"));
        List<String> rows = rows(R.id.recycler_view_my_jobs);
        assertTrue(rows.toString(), !rows.get(0).contains("Cash to collect") && rows.get(1).contains("Cash to collect") && rows.get(1).contains("12.5"));
        assertEquals("", shown(R.id.btnReassign));
        row(R.id.recycler_view_my_jobs, 0).performLongClick();
        settle();
        assertEquals("btnReassign", shown(R.id.btnReassign));
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertFalse(strip.getChildAt(0).isClickable());
    }

    /** A redrawn row keeps no other job's cash: MX2001 is delivered, and MX2004 takes the row MX2002 had. */
    @Test
    public void aDepotJobShowsNoCashToCollectAfterTheListIsRedrawn() {
        backend.find("jobs", "job_id", "2004").addProperty("cod_amt", 30.0);
        signInAlex();
        myJobsTab(3);
        rows(R.id.recycler_view_my_jobs);
        backend.find("jobs", "job_id", "2001").addProperty("st_id", 8);
        pullToRefresh(R.id.swiperefreshMyJobs);
        until(() -> rowCount(R.id.recycler_view_my_jobs) == 2);
        List<String> rows = rows(R.id.recycler_view_my_jobs);
        assertTrue(rows.toString(), rows.get(0).contains("12.5") && rows.get(1).contains("MX2004") && !rows.get(1).contains("Cash to collect"));
    }

    /** Back from a job the My jobs list is left as it was, but a later return to the app loads it again. */
    @Test
    public void myJobsLoadAgainOnALaterReturnAfterAJobWasOpened() {
        signInAlex();
        fromMyJobs("MX2001");
        current().onBackPressed();
        on(Dashboard.class);
        for (String id : new String[]{"2001", "2002", "2004"}) backend.find("jobs", "job_id", id).addProperty("st_id", 8);
        leaveApp();
        returnToApp();
        until(() -> rowCount(R.id.recycler_view_my_jobs) == 0);
        backend.find("jobs", "job_id", "2002").addProperty("st_id", 6);
        leaveApp();
        returnToApp();
        until(() -> rowCount(R.id.recycler_view_my_jobs) == 1);
    }
}
