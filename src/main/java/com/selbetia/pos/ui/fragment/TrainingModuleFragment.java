/*
 * Shows one training-module page built from a Dimensions argument. A collapsed page shows an image
 * and text, while the expanded page hides the image area and shows a start button. Tapping that
 * button calls the callback given through setCallback to return to the training menu.
 */
package com.selbetia.pos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.ui.misc.Dimensions;
import com.selbetia.toolkit.views.iM3Button;
import com.tmobile.pospro.R;

/**
 * A fragment that shows an image and text with a button used by training module
 */
public class TrainingModuleFragment extends BaseFragment2 implements View.OnClickListener{

    private iM3Button startButton;

	private Callbacks callback;

	public interface Callbacks{
        public void onBackToTrainingMenu();
    }

    private static final String COLS_ARG = "training_module_item";

    /**
     * The Dimensions is stored as a parcelable argument so onCreateView can read it back.
     */
    public static TrainingModuleFragment newInstance(Dimensions dimensions) {
        TrainingModuleFragment f = new TrainingModuleFragment();
        Bundle args = new Bundle();
        args.putParcelable(COLS_ARG, dimensions);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.training_module_fragment, container, false);
        ImageView androidImg = (ImageView) layout.findViewById(R.id.training_module_image);
        TextView androidTxt = (TextView) layout.findViewById(R.id.training_module_text);
        Dimensions androidDim = getArguments().getParcelable(COLS_ARG);

		//If it's expanded, means this is the final screen with a button
		if(androidDim.isExpanded()) {
			layout.findViewById(R.id.image_container).setVisibility(View.GONE);
			layout.findViewById(R.id.final_screen_container).setVisibility(View.VISIBLE);

			// startButton is only assigned on the expanded page, so onClick can only match it
			// there.
			startButton = (iM3Button) layout.findViewById(R.id.btn_training_module_training);
            startButton.setVisibility(View.VISIBLE);
			startButton.setOnClickListener(this);
        } else {
			// getWidth() is used as a drawable resource id and getHeight() as a string resource
			// id.
			androidImg.setImageResource(androidDim.getWidth());
			androidTxt.setText(androidDim.getHeight());
		}

        return layout;
    }

    @Override
    public void onClick(View view){
        // Clicks are dropped when isDebouncedClickAllowed refuses them or when no callback has
        // been set.
        if(isDebouncedClickAllowed() && callback != null){
            if(view == startButton) {
                callback.onBackToTrainingMenu();
            }
        }
    }

    public void setCallback(Callbacks callback){
		this.callback = callback;
	}

}
