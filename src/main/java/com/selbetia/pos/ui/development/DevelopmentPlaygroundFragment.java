/*
 * Shows one pager tab with diagnostic counters, a list of text items the user can edit, and data
 * produced by a presenter, all kept in a ViewModel that outlives the fragment's views. onCreate
 * obtains the ViewModel and subscribes to the presenter's Resource updates. The observer shows or
 * dismisses BaseFragment's progress dialog and copies elapsed time and generated data into the
 * labels. The pager adapter calls showLoading and hideLoading through Callback when the tab
 * becomes visible or is unselected. These calls switch presenter debug logging, start its lifetime
 * timer and request a two-second sleep task. The FragmentType given to newInstance is copied into
 * the ViewModel whenever initViewModel runs.
 */
package com.selbetia.pos.ui.development;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.views.TextViewFactory;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class DevelopmentPlaygroundFragment extends BaseFragment implements Callback {

    private Button generateDataButton;
    private Button removeContentButton;
    private Button addContentButton;

    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView diagnosticsLabel;
    private ViewGroup contentContainer;

    /**
     * Written both by updateLabels and directly by the presenter observer, without a full relabel.
     */
    private TextView dataLabel;
    private TextView lifetimeCounterLabel;

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so the same instance comes back
     * across configuration changes. Lifecycle callbacks and the observer mutate its
     * package-private fields directly.
     */
    public static class PlaygroundFragmentViewModel extends AndroidViewModel {

        FragmentType fragmentType;
        String title;
        String subtitle;

        int createdCount;
        int resumeCount;
        int pauseCount;
        int pageViewedCount;

        /**
         * Fixed for the ViewModel's lifetime and logged in onCreateView and onResume, so an
         * unchanged ID across a recreation shows that the model was reused.
         */
        final String id = DebugUtils.makeRandomId();

        /**
         * The reference point for the Lifespan figure shown by updateLabels.
         */
        long createdTimeMillis = System.currentTimeMillis();

        /**
         * contentList is edited only by the add and remove buttons. dataItems is replaced as a
         * whole by the observer.
         */
        List<String> contentList = new ArrayList<>();
        List<String> dataItems = new ArrayList<>();

        /**
         * Owned by the ViewModel rather than the fragment, so its running tasks continue while
         * views are recreated; they are stopped only in onCleared.
         */
        DevelopmentPresenter presenter = new DevelopmentPresenter();

        public PlaygroundFragmentViewModel(Application application) {
            super(application);
        }

        /**
         * Runs when the owning fragment is finally destroyed, not on a configuration change, and
         * stops all three presenter activities: the timer, loading and the sleep task.
         */
        @Override
        protected void onCleared() {
            super.onCleared();
            PosLogger.logNested(Level.WARNING, DebugUtils.makeTag(id), "Invoked; Releasing presenter resources!");
            presenter.stopLifetimeTimer();
            presenter.stopLoading();
            presenter.cancelSleepTask();
        }
    }

    /**
     * label is used as the pager tab title and the screen title; description is used as the
     * subtitle.
     */
    public enum FragmentType {
        NEWS("News", "Breaking News Headlines"),
        EVENT_LOG("Event Log", "List of System Events"),
        CUSTOMERS("Customers", "Client Database"),
        REPORTS("Reports", "Merchant Analytics");

        public final String label;
        public final String description;

        FragmentType(String label, String description) {
            this.label = label;
            this.description = description;
        }
    }

    private PlaygroundFragmentViewModel viewModel;
    /**
     * Set only by newInstance and never written to a Bundle. After the system recreates the
     * fragment it is null, and initViewModel then leaves the type already held by the ViewModel in
     * place.
     */
    private FragmentType fragmentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PosLogger.log(Level.CONFIG, logTag(), "onCreate() Invoked");

        viewModel = initViewModel();
        // onCreateView increments this too, so "Created" counts both callbacks. A fresh fragment
        // shows 2.
        viewModel.createdCount++;

        // Registered with the fragment as the lifecycle owner. It is added in onCreate, once per
        // fragment instance, not once per view.
        viewModel.presenter.observe(this, createDataObserver());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.development_playground_main_fragment, container, false);

        // ViewModelProviders returns the same instance for this owner, so this call only reapplies
        // fragmentType.
        viewModel = initViewModel();
        viewModel.createdCount++;

        PosLogger.log(Level.INFO, logTag(), "onCreateView() ViewModel.ID: " + viewModel.id);
        // Must run before updateLabels, which uses the label fields without null checks.
        bindViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        PosLogger.log(Level.CONFIG, logTag(), "onResume() "
                + "ViewModel.ID: " + viewModel.id
                + "ContentList.size: " + viewModel.contentList.size());
        viewModel.resumeCount++;
        updateLabels(viewModel);

        // A task that outlived the previous view, for example across a rotation, gets its progress
        // dialog shown again here.
        if (viewModel.presenter.hasActiveTasks()) {
            PosLogger.log(Level.CONFIG, getTag(), "onResume() Presenter.isLoading = true; Invoking showProgress()");
            showProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PosLogger.log(Level.CONFIG, logTag(), "onSaveInstanceState() Invoked");
    }

    @Override
    public void onPause() {
        PosLogger.log(Level.CONFIG, logTag(), "onPause() "
                + "ViewModel.ID: " + viewModel.id + "; "
                + "Invoking dismissProgress()");
        viewModel.pauseCount++;
        // The dialog is removed when the tab leaves the foreground. onResume adds it again if
        // presenter tasks are still active.
        dismissProgress();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        PosLogger.log(Level.CONFIG, logTag(), "onDestroy() Invoked");
        super.onDestroy();
    }

    /**
     * Invoked by the pager adapter when this tab becomes visible. It does nothing unless isAdded() is
     * true, to guard a tab selected before the fragment is set up.
     */
    @Override
    public void showLoading() {
        PosLogger.logNested(Level.CONFIG, logTag(), "Fragment State = " + DebugUtils.describeFragment(this));
        if (!isAdded()) {
            PosLogger.logNested(Level.SEVERE, logTag(), "Fragment is Detached! "
                    + "Is your PagerAdapter Tab being selected before the Fragment.onCreate()?");
            return;
        }

        // Reassigns the viewModel field and applies fragmentType before the presenter is used.
        initViewModel();
        // Debug logging is on while the tab is visible. hideLoading turns it off.
        viewModel.presenter.setDebugLogging(true);
        onPageViewed();
    }

    @Override
    public void hideLoading() {
        PosLogger.logNested(Level.CONFIG, logTag(), "Fragment State = " + DebugUtils.describeFragment(this));
        // The adapter can call this before onCreate has assigned viewModel, so null is checked
        // instead of assumed.
        if (null == viewModel) {
            PosLogger.logNested(Level.WARNING, logTag(), "ViewModel is null! "
                    + "Double check that Fragment.onCreateView() was invoked!");
        } else {
            viewModel.presenter.setDebugLogging(false);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "-" + logTag() + "{" + hashCode() + "}";
    }

    /**
     * Built again on every call. It uses the ViewModel's type once known and otherwise the class
     * name.
     */
    private String logTag() {
        if (viewModel != null && viewModel.fragmentType != null) {
            return DebugUtils.makeTag(DebugUtils.makeUniqueName("Fragment-" + viewModel.fragmentType.name()));
        } else {
            return DebugUtils.makeTag(DebugUtils.makeUniqueName(getClass().getSimpleName()));
        }
    }

    /**
     * Runs on every visibility dispatch, and the activity sends one on every page-scroll callback.
     * pageViewedCount can therefore grow by more than one per tab switch, while requestData
     * refuses to stack tasks.
     */
    private void onPageViewed() {
        PosLogger.logNested(Level.INFO, logTag(), "ViewModel = " + viewModel);

        if (null == viewModel) {
            PosLogger.logNested(Level.SEVERE, logTag(), "ViewModel is null! "
                    + "Double check that Fragment.onCreateView() was invoked!");
        } else {
            viewModel.pageViewedCount++;
            viewModel.presenter.startLifetimeTimer(logTag());
            requestData(2);
        }
    }

    private void bindViews(View view) {
        titleLabel = view.findViewById(R.id.lbl_title);
        subtitleLabel = view.findViewById(R.id.lbl_subtitle);
        diagnosticsLabel = view.findViewById(R.id.lbl_diagnostics);
        dataLabel = view.findViewById(R.id.lbl_data);
        lifetimeCounterLabel = view.findViewById(R.id.lbl_lifetime_counter);

        contentContainer = view.findViewById(R.id.content_container);

        removeContentButton = view.findViewById(R.id.btn_remove_content);
        removeContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A no-op on an empty list. Otherwise it removes the most recently added item.
                if (viewModel.contentList.size() > 0) {
                    viewModel.contentList.remove(viewModel.contentList.size() - 1);
                    updateLabels(viewModel);
                }
            }
        });

        generateDataButton = view.findViewById(R.id.btn_generate_data);
        generateDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateData();
            }
        });

        addContentButton = view.findViewById(R.id.btn_add_content);
        addContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item text depends on the type. A null type produces an empty item, and a
                // severe log entry.
                viewModel.contentList.add(createContentItem(viewModel.fragmentType));
                updateLabels(viewModel);
            }
        });
    }

    private Observer<Resource<PresenterData>> createDataObserver() {
        // A null resource is ignored. LOADING_STARTED shows the dialog and SUCCESS dismisses it.
        // Other statuses leave the dialog as it is.
        return new Observer<Resource<PresenterData>>() {
            @Override
            public void onChanged(Resource<PresenterData> resource) {
                if (null == resource) {
                    PosLogger.logNested(Level.SEVERE, logTag(), "Observed NULL data!");
                    return;
                }

                if (Resource.Status.LOADING_STARTED == resource.status) {
                    PosLogger.logNested(Level.FINE, logTag(), "Observed: " + resource);
                    showProgress();
                } else if (Resource.Status.SUCCESS == resource.status) {
                    PosLogger.logNested(Level.FINE, logTag(), "Observed: " + resource);
                    dismissProgress();
                }

                // Both SUCCESS and PROGRESS_UPDATE can carry data. Each non-null part refreshes
                // only its own label.
                if ((Resource.Status.SUCCESS == resource.status || Resource.Status.PROGRESS_UPDATE == resource.status)
                        && resource.data != null) {

                    if (resource.data.getElapsedSeconds() != null) {
                        // The label reads presenter.getLifetimeSeconds(); the resource's own value
                        // only triggers the refresh.
                        updateLifetimeCounter(viewModel);
                    }

                    if (resource.data.getGeneratedData() != null) {
                        // Cleared before copying, so a SUCCESS that follows a PROGRESS_UPDATE
                        // replaces the items rather than duplicating them.
                        viewModel.dataItems.clear();
                        viewModel.dataItems.addAll(resource.data.getGeneratedData());
                        updateDataLabel(viewModel);
                    }
                }
            }
        };
    }

    /**
     * Assigns the field as well as returning it, so callers may ignore the result. Title and
     * subtitle are overwritten from fragmentType on every call that has a type.
     */
    private PlaygroundFragmentViewModel initViewModel() {
        viewModel = ViewModelProviders.of(this).get(PlaygroundFragmentViewModel.class);

        if (fragmentType != null) {
            viewModel.fragmentType = fragmentType;
            viewModel.title = fragmentType.label;
            viewModel.subtitle = fragmentType.description;
        } else {
            PosLogger.logNested(Level.FINE, logTag(), "Config member is null; Unable to configure ViewModel.");
        }

        if (null == viewModel) {
            throw new RuntimeException("ViewModel is null; This should never happen!");
        }
        return viewModel;
    }

    /**
     * Needs bindViews to have run. It is called from onResume and from the button listeners, both
     * of which come after onCreateView.
     */
    private void updateLabels(PlaygroundFragmentViewModel model) {
        PosLogger.log(Level.FINE, logTag(),
                "updateLabels() Invoked. ViewModel.ContentList.size: " + model.contentList.size());

        titleLabel.setText(model.title);
        subtitleLabel.setText(model.subtitle);

        // Milliseconds become fractional seconds: 1500 ms gives 1.5, shown as "1.50s". Locale.US
        // keeps the decimal point regardless of device locale.
        double lifespanSeconds = (System.currentTimeMillis() - model.createdTimeMillis) / 1000.0;

        String text = "ViewModel ID: " + model.id;
        text += " / Lifespan: " + String.format(Locale.US, "%.2f", lifespanSeconds) + "s";
        text += " / FragmentType: " + model.fragmentType;
        text += " / Created: " + model.createdCount;
        text += " / Resumed: " + model.resumeCount;
        text += " / Paused: " + model.pauseCount;
        text += " / OnPageViewed.Invoked: " + model.pageViewedCount;
        text += " / Presenter.State: " + model.presenter.describeState();

        diagnosticsLabel.setText(text);

        // The list is rebuilt completely each time, one label per item, so the container always
        // mirrors contentList.
        contentContainer.removeAllViews();
        for (String content : model.contentList) {
            contentContainer.addView(TextViewFactory.createLabel(getActivity(),
                    content, Gravity.START, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, R.dimen.text_medium));
        }

        updateLifetimeCounter(model);
        updateDataLabel(model);
    }

    @SuppressLint("SetTextI18n")
    private void updateLifetimeCounter(PlaygroundFragmentViewModel model) {
        lifetimeCounterLabel.setText(model.presenter.getLifetimeSeconds() + "s");
    }

    private void updateDataLabel(PlaygroundFragmentViewModel model) {
        // Each item is followed by ". ", so ["a", "b"] gives "a. b. ". An empty list gives empty
        // text.
        if (dataLabel != null) {
            StringBuilder builder = new StringBuilder();
            for (String item : model.dataItems) {
                builder.append(item).append(". ");
            }
            dataLabel.setText(builder.toString());
        }
    }

    private String createContentItem(FragmentType type) {
        String result;

        if (type == null) {
            PosLogger.logNested(Level.SEVERE, logTag(), "ViewModel FragmentType member is null!");
            result = "";
        } else {

            // REPORTS is reached through default, as is any type added later that has no case of
            // its own.
            switch (type) {
                case NEWS:
                    result = RandomTextProvider.getInstance().randomTitle();
                    break;

                case EVENT_LOG:
                    result = RandomTextProvider.getInstance().randomLogMessage();
                    break;

                case CUSTOMERS:
                    result = RandomTextProvider.getInstance().randomCompany();
                    break;

                default:
                    result = RandomTextProvider.getInstance().randomOrderSummary();
                    break;
            }
        }

        return result;
    }

    private void requestData(int seconds) {
        // Visibility is dispatched repeatedly, so this guard keeps at most one sleep task started
        // from here at a time.
        if (viewModel.presenter.hasActiveTasks()) {
            PosLogger.logNested(Level.CONFIG, logTag(), "Presenter is already loading data.");
            return;
        }

        viewModel.presenter.startSleepTask(seconds);
    }

    private void generateData() {
        // Shares the guard with requestData, so the Generate button does nothing while any
        // presenter task runs.
        if (viewModel.presenter.hasActiveTasks()) {
            PosLogger.logNested(Level.WARNING, logTag(), "Presenter is already loading!");
            return;
        }

        viewModel.presenter.startLoading();
    }

    public static DevelopmentPlaygroundFragment newInstance(FragmentType config) {
        DevelopmentPlaygroundFragment fragment = new DevelopmentPlaygroundFragment();
        // Stored in a field rather than in the fragment arguments.
        fragment.fragmentType = config;

        String tag = DebugUtils.makeTag("Fragment");
        PosLogger.logNested(Level.INFO, tag, "Invoked with Type: " + config);
        return fragment;
    }

}
