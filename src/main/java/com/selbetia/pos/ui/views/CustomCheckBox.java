package com.selbetia.pos.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.tmobile.pospro.R;

/**
 * Custom drawable checkbox view
 * Checked and unchecked states of the checkbox show the two images given in the view's attributes
 */
public class CustomCheckBox extends AppCompatImageView implements Checkable{

    /**
     * Interface definition for a callback to be invoked when the checked state of a compound button changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         * @param checkedView The view whose state has changed.
         * @param isChecked The new checked state of checkedView.
         */
        void onCheckedChanged(View checkedView, boolean isChecked);
    }

    // Static array representing the state of the view when checked.
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * The checked state of this view
     */
    private boolean checked;

    /**
     * The selected image for this view
     */
    private int checkedImageResId;

    /**
     * The deselected image for this view
     */
    private int uncheckedImageResId;

    /**
     * Interface definition for a callback to be invoked when the checked state of this view changed.
     */
    private OnCheckedChangeListener listener;

    /**
     * Constructor
     * @param context context
     * @param attrs attributes
     */
    public CustomCheckBox(Context context, AttributeSet attrs) {
        // Builds an image-based checkbox: the picture changes with the checked state, and a click
        // toggles it.
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // load attributes
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox);

        // checked and unchecked state of the checkbox
        checkedImageResId = attributes.getResourceId(0, R.drawable.check_checkbox_pressed_1);
        // Index 0 is the checked image and index 1 the unchecked image, each with a default
        // drawable when the attribute is missing.
        uncheckedImageResId = attributes.getResourceId(1, R.drawable.check_checkbox_normal_1);

        checked = false;

        // set image resource
        setImageResource(uncheckedImageResId);

        // Recycled only after both ids have been read, because the TypedArray cannot be used after
        // recycle.
        attributes.recycle();

        setupClickListener();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {

        // Setting the current value again does nothing, so the listener fires only on a real
        // change.
        if(checked != this.checked){
            this.checked = checked;

            if(this.checked){
                setImageResource(checkedImageResId);
            }else{
                setImageResource(uncheckedImageResId);
            }

            if(this.listener != null){
                listener.onCheckedChanged(this, this.checked);
            }

            refreshDrawableState();

        }
        
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    private void setupClickListener() {

        // Calls super directly, so this view's own click handling always toggles the state.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

    }

    /**
     * Register a callback to be invoked when the checked state of this view changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

}
