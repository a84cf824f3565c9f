/*
 * Shows a bottom-sheet dialog with a grid of menu buttons, passes each click or long click to the
 * host activity, then closes. The caller sets the button list and long-press flag before the
 * dialog is built. onAttach binds the activity as the listener and onCreateDialog builds the grid
 * from the current list. onSaveInstanceState keeps a copy of the list so a recreated dialog can
 * rebuild the grid.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.selbetia.pos.constants.enums.MenuButton;
import com.selbetia.pos.ui.adapters.MenuButtonAdapter;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public class CartListener extends LifecycleLogFragment implements MenuButtonAdapter
        .MenuButtonListener {

    public static final String TAG = CartListener.class.getName();

    /**
     * Bundle key under which the button list survives fragment recreation.
     */
    private static final String STATE_MENU_BUTTONS = "menuButtons";

    private List<MenuButton> menuButtons;

    private MenuButtonListener listener;
    private boolean longPressEnabled;


    public static CartListener newInstance() {
        return new CartListener();
    }

    /**
     * This only updates the field, so it takes effect the next time onCreateDialog builds the
     * adapter.
     */
    public void setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            // Fails fast when the host does not implement MenuButtonListener, so the click
            // forwarding below can rely on listener being set.
            listener = (MenuButtonListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " MenuButtonCallbacks");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.menu_bottom_sheet_fragment, null);

        RecyclerView menuListView = (RecyclerView)contentView.findViewById(R.id.menu);
        // Column count comes from an integer resource, so it can differ by screen configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer
                .launch_menu_grid_column_width));
        menuListView.setLayoutManager(layoutManager);
        // A list given through setMenuButtons takes priority; the saved copy is used only when the
        // recreated fragment has none.
        if (menuButtons == null && savedInstanceState != null) {
            menuButtons = (List<MenuButton>)savedInstanceState.getSerializable(STATE_MENU_BUTTONS);
        }
        MenuButtonAdapter adapter = new MenuButtonAdapter(getActivity(), menuButtons, this);
        adapter.setLongPressEnabled(longPressEnabled);
        menuListView.setAdapter(adapter);

        Dialog dialog = new BottomSheetMenuDialog(getActivity());
        dialog.setContentView(contentView);

        return dialog;
    }

    public void setMenuButtons(List<MenuButton> buttons) {
        menuButtons = buttons;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (menuButtons != null) {
            // Copied into an ArrayList because putSerializable needs a Serializable value, and the
            // List interface does not promise one.
            outState.putSerializable(STATE_MENU_BUTTONS, new ArrayList<MenuButton>(menuButtons));
        }
    }

    @Override
    public void onButtonClick(MenuButton menuButton) {
        // Each click hands the choice to the host and then closes the sheet, so at most one choice
        // is acted on per showing.
        listener.onButtonClick(menuButton);
        dismiss();
    }

    @Override
    public void onButtonLongClick(MenuButton menuButton) {
        listener.onButtonLongClick(menuButton);
        dismiss();
    }

    public interface MenuButtonListener {
        void onButtonClick(MenuButton menuButton);
        void onButtonLongClick(MenuButton menuButton);
    }
}
