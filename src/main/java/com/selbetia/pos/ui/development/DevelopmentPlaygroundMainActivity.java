/*
 * Hosts four playground tabs in a pager driven by the tab strip of the shared navigation bar.
 * onCreate obtains an activity-scoped ViewModel that remembers the selected tab across recreation.
 * It then builds the pager and only after that binds the tabs to it. Page-scroll callbacks tell
 * the adapter which tab is visible, and tab unselection tells it which tab to hide. The adapter
 * forwards both to the fragments. The back button finishes the activity, and a lock button appears
 * only under certain app settings.
 */
package com.selbetia.pos.ui.development;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppEventBroadcasts;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;
import com.selbetia.pos.ui.activity.BaseSessionActivity;
import com.selbetia.pos.ui.views.FontTabLayout;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.pos.ui.views.SwipelessViewPager;
import com.tmobile.pospro.R;

import java.util.logging.Level;

public class DevelopmentPlaygroundMainActivity extends BaseSessionActivity {

    private final String logTag6 = DebugUtils.makeTag(DebugUtils.makeUniqueName("MainActivity"));

    private MainActivityViewModel mainViewModel;

    private MainPagerAdapter pagerAdapter;
    private SwipelessViewPager viewPager;

    /**
     * selectedTab is -1 until a tab is selected, which leaves the pager on its default page.
     * onTabSelected writes it and restoreSelectedTab reads it.
     */
    public static class MainActivityViewModel extends ViewModel {
        int selectedTab = -1;
        final String id = DebugUtils.makeRandomId();

        @Override
        protected void onCleared() {
            super.onCleared();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView and the view setup, because getViewModel throws when
        // mainViewModel is null.
        mainViewModel = ViewModelProviders.of(this).get(MainActivityViewModel.class);
        PosLogger.log(Level.INFO, logTag6, "onCreate() ViewModel.ID: " + mainViewModel.id);

        setContentView(R.layout.development_playground_main_activity);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PosLogger.log(Level.CONFIG, logTag6, "onResume() ViewModel.ID: " + mainViewModel.id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PosLogger.log(Level.CONFIG, logTag6, "onSaveInstanceState() Invoked");
    }

    @Override
    protected void onPause() {
        PosLogger.log(Level.CONFIG, logTag6, "onPause() ViewModel.ID: " + mainViewModel.id);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        PosLogger.log(Level.CONFIG, logTag6, "onDestroy() Invoked");
        super.onDestroy();
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return true;
    }

    /**
     * Order matters here: the pager must exist before setupNavigation calls setupWithViewPager
     * on it.
     */
    private void setupViews() {
        MainActivityViewModel viewModel = getViewModel();

        if (viewModel == null) {
            throw new IllegalStateException("Required ViewModel is null");
        }

        setupViewPager();
        setupNavigation();
    }

    private MainActivityViewModel getViewModel() {
        if (mainViewModel == null) {
            throw new IllegalStateException("Required ViewModel is null");
        }
        return mainViewModel;
    }

    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager = (SwipelessViewPager) findViewById(R.id.view_pager);
        // With the limit equal to the page count (4), every page stays attached. The adapter's
        // cached fragment references therefore normally stay set for dispatching.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                PosLogger.logNested(Level.INFO, logTag6, "FragmentPager Position = " + position);
                DeviceHelper.hideSoftKeyboard(DevelopmentPlaygroundMainActivity.this);
                pagerAdapter.dispatchTabVisible2(position);
            }
        });

        // Restores the page before setupNavigation binds the tab strip, which then picks up the
        // pager's current item.
        restoreSelectedTab(viewPager);

        viewPager.setOnSetCurrentItemInterceptor(pageInterceptor);
    }

    /**
     * Logs the requested position and passes it through unchanged.
     */
    private final SwipelessViewPager.SetItemInterceptor pageInterceptor = new SwipelessViewPager.SetItemInterceptor() {
        @Override
        public void onSetCurrentItem(int position) {
            PosLogger.logNested(Level.INFO, logTag6, "Item Position = " + position);
            viewPager.setCurrentItemUnintercepted(position);
        }
    };

    private void setupNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();

        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHelper.hideSoftKeyboard(DevelopmentPlaygroundMainActivity.this);
                finish();
            }
        });

        // The lock button is offered only when the PIN lock is allowed and
        // isLiteOrPayAtTableOrTerminal is false.
        if (AppSettings.isAllowScreenLockPin() && !AppSettings.isLiteOrPayAtTableOrTerminal()) {
            mainNavigation.showLockExtendedButton();
            mainNavigation.getLockExtendedButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppEventBroadcasts.lockScreen(DevelopmentPlaygroundMainActivity.this.getClass().getName());
                }
            });
        }

        if (AppSettings.isLiteOrPayAtTableOrTerminal()) {
            mainNavigation.setTitle(getString(R.string.launch_reporting));
            mainNavigation.showTitle();
        }

        FontTabLayout tabIndicator = mainNavigation.getTabIndicator();
        tabIndicator.setSelectedTabIndicatorColor(
                ContextCompat.getColor(this, R.color.color_blue));

        tabIndicator.setTabTextColors(
                ContextCompat.getColor(this, R.color.text_normal),
                ContextCompat.getColor(this, R.color.color_blue));

        tabIndicator.setVisibility(View.VISIBLE);
        // Needs viewPager, which setupViewPager assigns, and it also creates the tabs from the
        // adapter's page titles.
        tabIndicator.setupWithViewPager(viewPager);

        tabIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                PosLogger.logNested(Level.INFO, logTag6, "Selected = " + tab.getText() + ", " + tab.getPosition());
                // Saved in the ViewModel so that restoreSelectedTab reopens this tab after
                // recreation.
                getViewModel().selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                PosLogger.logNested(Level.CONFIG, logTag6, "Unselected = " + tab.getText() + ", " + tab.getPosition());
                // Only the hidden side is dispatched here; the visible side comes from
                // onPageScrolled.
                pagerAdapter.dispatchTabHidden2(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                PosLogger.logNested(Level.INFO, logTag6, "Reselected = " + tab.getText() + ", " + tab.getPosition());
            }
        });

        if (AppSettings.isLiteOrPayAtTableOrTerminal()) {
            // A height of 0 hides the selection underline in that mode.
            mainNavigation.getTabIndicator().setSelectedTabIndicatorHeight(0);
        }
    }

    private void restoreSelectedTab(SwipelessViewPager pager) {
        // Skipped while no tab has been selected. After a rotation with tab 2 selected, the pager
        // opens on tab 2.
        if (getViewModel().selectedTab >= 0) {
            PosLogger.logNested(Level.CONFIG, logTag6, "Selecting tab @ position: " + getViewModel().selectedTab);
            pager.setCurrentItem(getViewModel().selectedTab);
        }
    }
}
