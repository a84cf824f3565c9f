package com.selbetia.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tmobile.pospro.R;

/**
 * Abstract fragment that inherits from BaseFragment2 and provides a common layout for views with a progress bar
 * to be used and a ViewStub to show the fragment's views.
 */
public abstract class ViewStubFragment extends BaseFragment2 {

    /**
     * Saved so a content view inflated later, on menu visibility, still receives the original
     * saved state.
     */
    private Bundle savedArguments;

    /**
     * Guards against inflating the ViewStub twice, since a ViewStub can only be inflated once;
     * onDetach resets it so a reattached fragment inflates again.
     */
    private boolean contentInflated = false;
    private ViewStub viewStub;

    protected abstract int getContentLayoutId();

    protected abstract void onContentViewReady(View view, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_viewstub, container, false);

        viewStub = (ViewStub) view.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(getContentLayoutId());
        contentInflated = false;

        savedArguments = savedInstanceState;

        // Content is inflated at once only when isMenuVisible() is true; otherwise it waits until
        // setMenuVisibility(true) runs.
        if (isMenuVisible() && !contentInflated) {
            onContentViewReady(viewStub.inflate(), savedArguments);
            onContentInflated(view);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        contentInflated = false;
    }

    public boolean isContentInflated() {
        return contentInflated;
    }

    protected void onContentInflated(View rootView) {
        contentInflated = true;
        if (rootView != null) {
            // Hides the placeholder progress bar once the real content is in place, and is skipped
            // when no root view is given.
            rootView.findViewById(R.id.inflateProgressbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            // A setMenuVisibility(true) call before onCreateView has nothing to inflate yet; onCreateView handles
            // that case.
            if (viewStub == null) {
                return;
            }
            if (!contentInflated) {
                onContentViewReady(viewStub.inflate(), savedArguments);
                onContentInflated(getView());
            }
        }
    }

}
