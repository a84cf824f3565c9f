/*
 * Lists clock-in roles for single selection, with the choice stored in each RoleItem's checked
 * flag. selectedRole tracks the checked item so clearSelection can uncheck it, and getView takes
 * over any item it finds already checked while drawing. Every selection change notifies the
 * adapter so rows redraw their selected state.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.ui.misc.RoleItem;
import com.tmobile.pospro.R;

import java.util.List;

/**
 * Adapter for displaying user roles when being clocked in.
 * 
 */
public class RoleAdapter extends ArrayAdapter<RoleItem>
{
	private RoleItem selectedRole;

	public RoleAdapter(Context _context, List<RoleItem> _data)
	{
		super(_context, R.layout.time_clock_role_list_item, _data);
	}

	public void clearSelection()
	{
		if (selectedRole != null)
		{
			selectedRole.setChecked(false);
			selectedRole = null;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not uncheck an earlier choice, so callers keep a single checked role by calling
	 * clearSelection first.
	 */
	public void selectPosition(int _position)
	{
		selectedRole = getItem(_position);
		selectedRole.setChecked(true);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int _position, View _view, ViewGroup _parent)
	{
		RoleViewHolder viewHolder;

		// A recycled row reuses the holder stored in its tag, so findViewById runs only when the
		// row is first inflated.
		if (_view == null)
		{
			_view = LayoutInflater.from(getContext()).inflate(R.layout.time_clock_role_list_item, _parent, false);

			viewHolder = new RoleViewHolder();
			viewHolder.nameView = (TextView) _view.findViewById(R.id.role_title);
			_view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (RoleViewHolder) _view.getTag();
		}

		RoleItem role = getItem(_position);
		RoleResponseDto roleDto = role.getRole();

		viewHolder.nameView.setText(roleDto.getName());
		viewHolder.nameView.setBackground(ButtonSelectors.aquaStates(getContext()));

		// A role found checked while drawing becomes selectedRole, so checks set directly on the
		// items are still cleared later by clearSelection.
		if (role.isChecked())
		{
			selectedRole = role;
			viewHolder.nameView.setSelected(true);
		}
		else
		{
			viewHolder.nameView.setSelected(false);
		}

		return _view;
	}

	/**
	 * Holder used for caching row UI elements.
	 * 
	 */
	private class RoleViewHolder
	{
		public TextView nameView;
	}
}
