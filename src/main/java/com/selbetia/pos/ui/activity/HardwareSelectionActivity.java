/*
 * Lists the hardware choices passed in the intent and routes a pick to one of two places. An entry
 * with register template id -1 goes to a dialog that clears the payment terminal and opens the
 * congratulation screen; any other entry goes to pairing. When the intent also names an item to
 * pair, pairing opens at once unless this instance has already come back from it.
 * returnedFromPairing ties onCreate, onActivityResult and onSaveInstanceState together: result
 * code 312 sets it and keeps this screen open, while any other result is passed to the caller and
 * the screen finishes.
 */
package com.selbetia.pos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.DialogHelper;
import com.selbetia.pos.ui.adapters.HardwareSelectionAdapter;
import com.selbetia.pos.ui.misc.HardwareSelectionWrapper;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

import java.util.List;
import java.util.logging.Level;

public class HardwareSelectionActivity extends HardwareSetupActivity
{
	private List<HardwareSelectionWrapper> hardwareList;

	private boolean returnedFromPairing;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The flag is restored before handleIntent runs, because handleIntent reads it to decide
		// whether to open pairing.
		if (savedInstanceState != null)
		{
			returnedFromPairing = savedInstanceState.getBoolean("returned_from_pairing", false);
		}
		setContentView(R.layout.hardware_selection_activity);
		handleIntent();
		setupNavigation();
		setupHardwareList();
	}

	private void handleIntent()
	{
		Bundle extras = getIntent().getExtras();
		hardwareList = extras.getParcelableArrayList("system_setup_hardware_for_selection");
		HardwareSelectionWrapper wrapper = extras.getParcelable("system_setup_hardware_for_pairing");
		// The flag is kept in the instance state, so a recreated activity does not open pairing again.
		if (!returnedFromPairing && (wrapper != null))
		{
			openHardwarePairing(wrapper);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Persisting the flag is what lets onCreate see it after a configuration change or a
		// process restore.
		outState.putBoolean("returned_from_pairing", returnedFromPairing);
	}

	private void setupNavigation()
	{
		MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
		mainNavigation.setTitle(getString(R.string.hardware_selection_select_hardware));
		mainNavigation.updateLayout();
	}

	@Override
	protected boolean isSignatureActivityLocked()
	{
		return super.isSignatureActivityLocked();
	}

	private void setupHardwareList()
	{
		RecyclerView hardwareRecyclerView = (RecyclerView) findViewById(R.id.hardware_selection_list);
		final HardwareSelectionAdapter adapter = new HardwareSelectionAdapter(this, hardwareList);
		adapter.setListener(new HardwareSelectionAdapter.OnHardwareSelectedListener()
		{
			@Override
			public void onItemClick(int position)
			{
				HardwareSelectionWrapper hardware = adapter.getItem(position);
				// A null item from the adapter is ignored.
				if (hardware != null)
				{
					PosLogger.log(Level.FINE, logTag, "Hardware Selected: " + hardware);
					if (hardware.getRegisterTemplateId() == -1)
					{
						showNoCardReaderDialog();

					}
					else
					{
						openHardwarePairing(hardware);
					}
				}
			}
		});

		hardwareRecyclerView.setAdapter(adapter);
		// Fixed-orientation devices get a single-column list; all other devices get a three-column
		// grid.
		if (isFixedOrientationDevice())
		{
			hardwareRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		}
		else
		{
			hardwareRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		}

	}

	private void showNoCardReaderDialog()
	{
		DialogHelper.showTwoButtonAlert(this, getString(R.string.hardware_selection_no_card_reader_title), getString(R.string.hardware_selection_no_card_reader_message),
				getString(R.string.label_continue), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						// Continue clears the payment terminal before moving on; Cancel passes a
						// null listener and leaves the list open.
						clearPaymentTerminal();
						openCongratulationScreen(false);
					}
				}, getString(R.string.cancel), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only 312 keeps this screen open. Every other code, RESULT_OK and RESULT_CANCELED
		// included, is forwarded without data and ends this screen.
		if (resultCode == 312)
		{
			returnedFromPairing = true;
		}
		else
		{
			setResult(resultCode);
			finish();
		}
	}
}
