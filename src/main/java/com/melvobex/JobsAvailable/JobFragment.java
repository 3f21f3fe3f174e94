/*
 * Hosts two pages, available jobs and my jobs, in a pager with tabs, and blocks switching between
 * them while a selection is in progress. The fragment registers on the default EventBus in
 * onCreateView and unregisters in onDestroyView; selection start and stop events disable or
 * re-enable paging and every tab's clicks. It gives Dashboard a refresh listener that refreshes
 * the first page, and forwards activity results to child My_Job_Fragment instances. Static fields
 * let other classes reach the pager and see whether this fragment is resumed.
 */
package com.melvobex.JobsAvailable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvobex.Config.CustomViewPager;
import com.melvobex.Dashboard;
import com.melvobex.Models.AppEvents;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JobFragment extends Fragment {
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Static, so it points at the pager of the most recently created view.
     */
    public static CustomViewPager viewPager;
    /**
     * 1 between onResume and onStop, 0 otherwise.
     */
    public static int isJobFragmentOpen = 0;

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        isJobFragmentOpen = 1;
    }

    @Override
    public void onStop() {
        super.onStop();
        isJobFragmentOpen = 0;
    }

    @Subscribe
    public void onEvent(AppEvents appEvents) {
        if (appEvents.id == AppEvents.EVENT_STARTED_SELECTION) {
            viewPager.setPagingEnabled(false);
            // The TabLayout's first child is the strip holding the tab views; disabling the strip
            // alone is not relied on, so each tab view is also made unclickable.
            LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
            tabStrip.setEnabled(false);
            for(int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setClickable(false);
            }
        } else if (appEvents.id == AppEvents.EVENT_STOPPED_SELECTION) {
            viewPager.setPagingEnabled(true);
            LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
            tabStrip.setEnabled(true);
            for(int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setClickable(true);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_jobs, container, false);

        // EventBus throws if the same subscriber registers twice, so this must stay balanced with
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        ((Dashboard) requireActivity()).setFragmentRefreshListener(() -> {
            // The listener looks up the adapter when it runs, not when it is set; getItem(0) is
            // the Jobs_Available_Fragment added first in setupViewPager.
            Jobs_Available_Fragment fragment = (Jobs_Available_Fragment) adapter.getItem(0);

            fragment.refreshview();

        });

        ((Dashboard) getActivity()).setFragmentRefreshListener(() -> {
            Jobs_Available_Fragment fragment = (Jobs_Available_Fragment) adapter.getItem(0);
            fragment.refreshview();
        });
        viewPager = root.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Any scroll or page change resets My_Job_Fragment.refreshOrNot to an empty
                // string.
                My_Job_Fragment.refreshOrNot = "";
            }

            @Override
            public void onPageSelected(int i) {
                My_Job_Fragment.refreshOrNot = "";
                // Notifies the adapter on each page selection.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter must be set before setupWithViewPager below, so the tabs take their titles
        // from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setHasOptionsMenu(true);

        return root;
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new Jobs_Available_Fragment(), getString(R.string.str_available_jobs));
        adapter.addFragment(new My_Job_Fragment(), getString(R.string.str_my_jobs));
        viewPager.setAdapter(adapter);
        // A one-shot request: when Dashboard.TAG is "myJobs" the second page opens first, then TAG
        // is cleared so later views start on the first page.
        if (Dashboard.TAG.equalsIgnoreCase("myJobs")) {
            viewPager.setCurrentItem(1);
            Dashboard.TAG = "";
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept parallel by addFragment, so one index gives both a page's fragment and its tab
         * title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only child fragments that are My_Job_Fragment instances receive the result.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof My_Job_Fragment) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
