/*
 * Runs the training screen, which has a menu of training modules, an optional section for entering
 * training mode, and a pager that shows the pages of the chosen module. A retained
 * TrainingViewModel holds the selected position and whether a module is open, and onResume uses it
 * to reopen that module or show the menu. showMenuItem is the one path into a module, used by list
 * clicks, button clicks, the onboarding start and resume. It stores the position, sets the title
 * and swaps the menu for the pager. The back button, the fragment callback and onResume return to
 * the menu through showTrainingMenu, while entering training mode sets the AuthSettings flag and
 * leaves this screen.
 */
package com.selbetia.pos.ui.activity;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.constants.enums.LaunchButton;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.receipt.SpacingItemDecoration;
import com.selbetia.pos.ui.adapters.TrainingModuleAdapter;
import com.selbetia.pos.ui.adapters.TrainingPagerAdapter;
import com.selbetia.pos.ui.fragment.TrainingModuleFragment;
import com.selbetia.pos.ui.misc.CustomMenuItem;
import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TrainingModuleMainActivity extends BaseSessionActivity implements TrainingModuleFragment.Callbacks {

    /**
     * ViewModelProviders keeps this object across configuration changes, so the open module
     * survives a rotation. selectedPosition stays -1 until a module is shown. inTrainingMode is
     * true only while the pager shows a module; it is not the app-wide training mode flag.
     */
    public static class TrainingViewModel extends ViewModel {
        private int selectedPosition = -1;
        private boolean inTrainingMode;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public boolean isInTrainingMode() {
            return inTrainingMode;
        }

        public void setInTrainingMode(boolean inTrainingMode) {
            this.inTrainingMode = inTrainingMode;
        }
    }

    private RecyclerView recyclerView;
    private ViewGroup trainingModuleContainer;
    private ViewGroup mainContainer;
    private ViewGroup trainingModeContainer;
    private TrainingModuleAdapter menuAdapter;
    /**
     * Filled by populateMenuItems from either setUpMenuList or setUpMenuButtons. The positions the
     * view model stores are indexes into this list.
     */
    private List<CustomMenuItem> menuItems;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TrainingViewModel viewModel;
    /**
     * Both flags stay false unless their intent extras are true. startedFromOnboarding shows a
     * Done button and opens the take-payments module at once, and startedCompletedOrder hides the
     * training mode section.
     */
    private boolean startedFromOnboarding;
    private boolean startedCompletedOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_module_activity);
        viewModel = obtainViewModel();

        Intent intent = getIntent();
        if (intent.getBooleanExtra("training_module_start_completed_order", false)) {
            startedFromOnboarding = true;
        }
        if (intent.getBooleanExtra("training_module_from_onboarding", false)) {
            startedCompletedOrder = true;
        }
        // Navigation is set up after the flags are read, because it chooses between a Done and a
        // Back button from startedFromOnboarding.
        initNavigation();

        mainContainer = (ViewGroup) findViewById(R.id.main_container);
        trainingModeContainer = (ViewGroup) findViewById(R.id.training_mode_container);
        trainingModuleContainer = (ViewGroup) findViewById(R.id.training_module_container);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        if (isTrainingModeAvailable()) {
            showTrainingModeSection();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Fixed-orientation devices get inflated buttons in a LinearLayout and other devices get a
        // RecyclerView list; both paths fill menuItems first.
        if (isFixedOrientationDevice()) {
            setUpMenuButtons();
        } else {
            setUpMenuList();
        }

        // Opens the module from onCreate. findMenuItemPosition returns -1 if no item has that
        // ordinal, and showMenuItem logs that value and ignores it.
        if (startedFromOnboarding) {
            showMenuItem(findMenuItemPosition(R.string.training_module_take_payments));
        }
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen turns training mode off, so coming back from the register
        // after entering training mode ends it.
        AuthSettings.setTrainingMode(false);
        // Example: a rotation while module 0 is open keeps inTrainingMode true and
        // selectedPosition 0, so module 0 is reopened; in every other case the menu is shown.
        if (viewModel.isInTrainingMode() && viewModel.getSelectedPosition() != -1) {
            selectMenuItem(viewModel.getSelectedPosition());
        } else {
            showTrainingMenu();
        }
        TextView practiceTakingOrdersTxt = (TextView) findViewById(R.id.txt_practice_taking_orders);
        // The sale label is lower-cased and put into the practice text on each resume, so a
        // changed label setting shows up on return.
        String saleLabel = getString(AppSettings.getSaleLabelRes(true)).toLowerCase();
        practiceTakingOrdersTxt.setText(getString(R.string.training_module_practice_taking_orders, saleLabel));
    }

    private TrainingViewModel obtainViewModel() {
        // Also assigns the field, so callers may use either the return value or viewModel.
        viewModel = ViewModelProviders.of(this).get(TrainingViewModel.class);
        return viewModel;
    }

    private boolean isTrainingModeAvailable() {
        // Training mode is offered only when AppSettings enables it and startedCompletedOrder is
        // false; showTrainingMenu checks this again each time.
        boolean result = AppSettings.isTrainingModeEnabled() && !startedCompletedOrder;
        PosLogger.logNested(Level.FINE, TAG, "Returning = " + result);
        return result;
    }

    private void initNavigation() {
        mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);

        if (startedFromOnboarding) {
            PosLogger.logConfigWithTag(TAG, "training mode started from on boarding flow, show done button");
            mainNavigation.showDoneButton();
            // From onboarding, Done finishes with RESULT_OK even while a module is open.
            mainNavigation.getDoneButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            PosLogger.logConfigWithTag(TAG, "training mode started from launch screen, show back button");
            mainNavigation.showBackButton();
            mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Back first closes an open module and only finishes the activity from the
                    // menu.
                    if (viewModel.isInTrainingMode()) {
                        showTrainingMenu();
                    } else {
                        finish();
                    }
                }
            });
        }

        mainNavigation.setTitle(getString(R.string.training_module_training));
        mainNavigation.show();
    }

    private void showTrainingModeSection() {
        PosLogger.logInvoked(Level.FINE, TAG);

        Guideline vertical = (Guideline) findViewById(R.id.guideline_vertical);
        // The guideline exists only in some layouts; when present, it splits the screen in half to
        // make room for the training mode section.
        if (vertical != null) {
            vertical.setGuidelinePercent(0.5f);
        }

        trainingModeContainer.setVisibility(View.VISIBLE);

        setTrainingMessage();

        Button enterTrainingMode = (Button) findViewById(R.id.btn_enter_training_mode);
        enterTrainingMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showEnterTrainingDialog();
            }
        });
    }

    /**
     * Linear search for the first item whose ordinal equals the given string resource id. Returns
     * -1 when none matches or when menuItems has not been built yet.
     */
    private int findMenuItemPosition(final int ordinal) {
        int result = -1;

        if (menuItems != null) {
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getOrdinal() == ordinal) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    private void populateMenuItems() {
        // Rebuilt on each call. The ordinal is the string resource id that findMenuItemPosition
        // and showMenuFragment use to identify the module, and the value stored through
        // setTabIndex is the drawable used as the icon.
        menuItems = new ArrayList<CustomMenuItem>();

        CustomMenuItem takePayment = new CustomMenuItem();
        takePayment.setOrdinal(R.string.training_module_take_payments);
        takePayment.setTabIndex(R.drawable.ic_tutorial);
        takePayment.setName(getString(R.string.training_module_take_payments));
        menuItems.add(takePayment);
    }

    private void setUpMenuList() {
        populateMenuItems();

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, R.dimen.recycler_view_linear_item_decoration_space);
        menuAdapter = new TrainingModuleAdapter(this, menuItems);
        menuAdapter.setOnModuleClickListener(new TrainingModuleAdapter.OnModuleClickListener() {
            @Override
            public void onModuleClicked(final int position) {
                PosLogger.logInvokedWith(Level.CONFIG, TAG, position);
                showMenuItem(position);
            }
        });

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(menuAdapter);
    }

    private void setUpMenuButtons() {
        populateMenuItems();

        LinearLayout itemContainer = (LinearLayout) findViewById(R.id.training_module_item_container);
        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < menuItems.size(); i++) {
            CustomMenuItem menuItem = menuItems.get(i);
            // Inflating with the container as parent but not attached gives the view LinearLayout
            // params, which is why the cast to MarginLayoutParams below works.
            View view = inflater.inflate(R.layout.training_module_item, itemContainer, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView label = (TextView) view.findViewById(R.id.label);
            View container = view.findViewById(R.id.container);

            icon.setImageResource(menuItem.getTabIndex());
            ImageViewCompat.setImageTintList(icon, ButtonSelectors.normalDrawableColors(this));
            label.setText(menuItem.getName());
            label.setTextColor(ButtonSelectors.pressedTextColors(this));
            container.setBackground(ButtonSelectors.deepTealStates(this));
            // The view id carries the menu item position for the click handler.
            view.setId(i);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        int position = v.getId();
                        PosLogger.logInvokedWith(Level.CONFIG, TAG, position);
                        showMenuItem(position);
                    }
                }
            });

            // Adds an 8dp bottom margin between buttons, converted to pixels for the screen
            // density.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(this, 8));

            itemContainer.addView(view);
        }
    }

    private void setTrainingMessage() {
        String explorePlatform = getString(R.string.training_module_explore_platform);
        String withoutWorrying = getString(R.string.training_module_without_worrying, getString(AppSettings.getSaleLabelRes(true)).toLowerCase());
        String trainingMode = getString(R.string.training_module_training_mode);
        String trainingMessage = String.format(getString(R.string.training_module_training_message),
                explorePlatform, trainingMode, withoutWorrying);

        SpannableString output = new SpannableString(trainingMessage);
        // The bold span assumes the formatted message begins with explorePlatform, then one
        // separator character, then trainingMode. Example: a 20-character explorePlatform and a
        // 13-character trainingMode make the span run from index 21 up to 34, exclusive.
        int start = explorePlatform.length() + 1;

        FontSpan boldTypefaceSpan = new FontSpan(FontSpan.loadBoldTypeface(this));
        output.setSpan(boldTypefaceSpan, start, start + trainingMode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.training_module_message)).setText(output);
    }

    private void showEnterTrainingDialog() {
        // OK turns training mode on. Fixed-orientation devices then finish with RESULT_OK, and
        // other devices open RegisterMainActivity in Orders mode. Cancel passes a null listener,
        // so it only closes the dialog.
        DialogHelper.showTwoButtonAlert(this,
            getString(R.string.training_mode_prompt_header),
            getString(R.string.training_mode_entry_prompt_message_body),
            getResources().getString(R.string.ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthSettings.setTrainingMode(true);
                    if (isFixedOrientationDevice()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        openRegisterMain(LaunchButton.Orders);
                    }
                }
            },
            getResources().getString(R.string.cancel),
            null);
    }

    private void openRegisterMain(LaunchButton launchButton) {
        Intent intent = new Intent(this, RegisterMainActivity.class);
        intent.putExtra("register_main_mode", launchButton);
        startActivity(intent);
    }

    private void selectMenuItem(final int tabIndex) {
        // Returns with a warning when the activity is not started. This guard covers only calls
        // through selectMenuItem, such as the one from onResume.
        if (!isStarted()) {
            PosLogger.logNested(Level.WARNING, TAG, "Activity is not started!");
            return;
        }

        PosLogger.logInvokedWith(Level.FINE, TAG, tabIndex);

        if (recyclerView != null) {
            // The null check covers layouts without a recycler view.
            recyclerView.scrollToPosition(tabIndex);
        }

        showMenuItem(tabIndex);
    }

    private void showMenuItem(int tabIndex) {
        int count = menuItems == null ? 0 : menuItems.size();
        // Only positions 0 to size-1 are shown. Any other value, such as -1 from a failed lookup,
        // is logged as an IllegalArgumentException and changes nothing.
        if (menuItems != null && tabIndex >= 0 && tabIndex < count) {

            CustomMenuItem menuItem = menuItems.get(tabIndex);
            viewModel.setSelectedPosition(tabIndex);

            PosLogger.logNested(Level.FINE, TAG, "Updating selected menu item position to: " + tabIndex);
            mainNavigation.setTitle(menuItem.getName());

            showMenuFragment(menuItem.getOrdinal());
        } else {
            PosLogger.logThrowableWithTag(TAG, new IllegalArgumentException("Illegal Menu Item Position: " + tabIndex));
        }
    }

    private void showMenuFragment(final int ordinal) {
        // A new adapter is built for each module from its ordinal, and the tabs are rebuilt from
        // the pager.
        TrainingPagerAdapter adapter = new TrainingPagerAdapter(getSupportFragmentManager(), ordinal, this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        showTrainingContent();
    }

    private void showTrainingContent() {
        PosLogger.logInvoked(Level.FINE, TAG);
        // Marks the module as open, so onResume and the back button know whether to return to it
        // or to the menu.
        viewModel.setInTrainingMode(true);

        if (trainingModeContainer != null) {
            trainingModeContainer.setVisibility(View.GONE);
        }
        if (trainingModuleContainer != null) {
            trainingModuleContainer.setVisibility(View.GONE);
        }
        if (mainContainer != null) {
            mainContainer.setVisibility(View.GONE);
        }
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    private void showTrainingMenu() {
        PosLogger.logInvoked(Level.FINE, TAG);
        viewModel.setInTrainingMode(false);
        mainNavigation.setTitle(getString(R.string.training_module_training));

        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        if (trainingModuleContainer != null) {
            trainingModuleContainer.setVisibility(View.VISIBLE);
        }

        // The training mode section comes back only while it is still available; otherwise it
        // stays hidden.
        if (isTrainingModeAvailable()) {
            trainingModeContainer.setVisibility(View.VISIBLE);
        }

        if (mainContainer != null) {
            mainContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackToTrainingMenu() {
        showTrainingMenu();
    }
}
