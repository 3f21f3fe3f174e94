package com.melvobex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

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
        row(R.id.recycler_view_my_jobs, 0).performLongClick();
        settle();
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        assertFalse(strip.getChildAt(0).isClickable());
    }
}
