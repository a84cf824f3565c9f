/*
 * Lists email domain suggestions as buttons and passes the text of the tapped one to a listener.
 * setSuggestions swaps in a new list and redraws everything, and the click handler reads the
 * current list, so the text it reports comes from the same list the rows were bound from after
 * that redraw.
 */
package com.selbetia.pos.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selbetia.pos.audits.constants.enums.AuditEvent;
import com.selbetia.pos.audits.logging.AuditLogger;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

import java.util.List;

public class EmailDomainAdapter extends RecyclerView.Adapter<EmailDomainAdapter.SuggestionViewHolder>
{
	/**
	 * Tag for the config log written when a tap arrives with no listener set.
	 */
	private static final String tag = EmailDomainAdapter.class.getName();
	private Context context;
	private List<String> suggestions;
	private OnSuggestionClickListener listener;

	public EmailDomainAdapter(Context context, List<String> suggestions)
	{
		this.context = context;
		this.suggestions = suggestions;
	}

	public void setListener(OnSuggestionClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.email_domain_suggestion_item, parent, false);

		return new SuggestionViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SuggestionViewHolder holder, int position)
	{
		holder.button.setText(suggestions.get(position));
	}

	@Override
	public int getItemCount()
	{
		return suggestions.size();
	}

	/**
	 * The full refresh keeps the item count and the bound rows in step with the new list.
	 */
	public void setSuggestions(List<String> suggestions)
	{
		this.suggestions = suggestions;
		notifyDataSetChanged();
	}

	public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private Button button;

		public SuggestionViewHolder(View view)
		{
			super(view);

			button = (Button) view.findViewById(R.id.btn_suggestion);

			// Only the button takes taps, not the whole row.
			button.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			int position = getAdapterPosition();

			// A NO_POSITION (-1) result, or a position past the end of a list swapped in after
			// binding, is recorded in the audit log instead of being delivered.
			if ((position >= 0) && (position < suggestions.size()))
			{
				if (listener != null)
				{
					listener.onSuggestionClick(suggestions.get(position));
				}
				else
				{
					PosLogger.logConfigWithTag(tag, "onClick() mListener is null");
				}
			}
			else
			{
				AuditLogger.log((this.getClass().getName()), AuditEvent.Generic, "onClick() - getAdapterPosition() returned " + String.valueOf(position));
			}
		}
	}

	public interface OnSuggestionClickListener
	{
		void onSuggestionClick(String suggestion);
	}
}
