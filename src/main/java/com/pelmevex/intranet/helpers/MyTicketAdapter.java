/*
 * Binds a list of Ticket objects to row_ticket rows in a RecyclerView and passes the ticket of a
 * tapped row to the fragment listener. onBindViewHolder copies each ticket's fields onto the views
 * that ViewHolder caches, and gets the status color and type icon from TicketEnumStatus and
 * TicketEnumType. The adapter keeps the list it was given, not a copy, so addItem, clear and the
 * two update methods all change that same list. The update methods edit the matching Ticket in
 * place and redraw only its row.
 */
package com.pelmevex.intranet.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Ticket;
import com.pelmevex.intranet.views.OvalStrokeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyTicketAdapter extends RecyclerView.Adapter<MyTicketAdapter.ViewHolder> {

	/**
	 * This is the same list object the constructor received, and it may be null until addItem
	 * creates one.
	 */
	private List<Ticket> mValues;
	private final BaseFragment.OnListFragmentListener mListener;
	private Context cxt;

	public MyTicketAdapter(Context cxt, List<Ticket> items, BaseFragment.OnListFragmentListener listener) {
		mValues = items;
		mListener = listener;
		this.cxt = cxt;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_ticket, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.mItem = mValues.get(position);
		holder.name.setText(holder.mItem.contact_name);
		holder.project.setText(holder.mItem.project_name);
		holder.subject.setText(holder.mItem.subject);
		holder.time.setText(holder.mItem.last_interaction_time);
		// For a ticket id of 42 this shows "#42".
		holder.ticket_id.setText(String.format(Locale.getDefault(), "#%s", holder.mItem.getTicketId()));
		MyApp.imageLoader.displayImage(holder.mItem.last_interaction_photo, holder.avatar, MyApp.getInstance().getDisplayImageloaderOptionsRounded());
		// When the ticket is to be billed, the euro icon's width is set to its height so it shows
		// as a square; otherwise a width of 0 hides it. Setting the width on every bind stops a
		// recycled row from showing the previous ticket's icon.
		holder.euro.getLayoutParams().width = holder.mItem.to_bill ? holder.euro.getLayoutParams().height : 0;
		// getWithId returns null for ids with no matching constant, and then the oval is gray and
		// no type icon shows, so a recycled row keeps nothing of the ticket it showed before.
		TicketEnumStatus status = TicketEnumStatus.getWithId(holder.mItem.task_status);
		if (status != null) {
			holder.status.setOvalColor(ContextCompat.getColor(cxt, status.getColor()));
		} else {
			holder.status.setOvalColor(ContextCompat.getColor(cxt, R.color.gray_light));
		}
		TicketEnumType type = TicketEnumType.getWithId(holder.mItem.type);
		if (type != null) {
			holder.type.setImageDrawable(ContextCompat.getDrawable(cxt, type.getDrawableId()));
		} else {
			holder.type.setImageDrawable(null);
		}
		// The listener reads holder.mItem when the click happens, so a recycled holder reports the
		// ticket it shows now.
		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onListFragmentInteraction(holder.mItem);
				}
			}
		});
		// Archived tickets get a gray row and all others white, set on every bind for the same
		// recycling reason.
		holder.container.setBackgroundColor(ContextCompat.getColor(cxt,
				holder.mItem.is_archived ? R.color.gray_light : android.R.color.white));
	}

	/**
	 * Appends without notifying the RecyclerView, so the caller has to trigger a refresh before
	 * the new row appears.
	 */
	public void addItem(Ticket ticket) {
		if (mValues == null) {
			mValues = new ArrayList<>();
		}
		mValues.add(ticket);
	}

	/**
	 * Changes only the first ticket whose id matches and redraws that one row; an unknown id
	 * changes nothing.
	 */
	public void updateTicketArchived(int ticketId, boolean isArchived) {
		for (int i = 0; i < mValues.size(); i++) {
			Ticket t = mValues.get(i);
			if (t.id == ticketId) {
				t.is_archived = isArchived;
				notifyItemChanged(i);
				break;
			}
		}
	}

	/**
	 * Works like updateTicketArchived; the new status goes through TicketEnumStatus again on the
	 * next bind.
	 */
	public void updateTicketStatus(int ticketId, int status) {
		for (int i = 0; i < mValues.size(); i++) {
			Ticket t = mValues.get(i);
			if (t.id == ticketId) {
				t.task_status = status;
				notifyItemChanged(i);
				break;
			}
		}
	}

	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * Empties the shared list itself, so the list passed to the constructor becomes empty too,
	 * then redraws everything.
	 */
	public void clear() {
		mValues.clear();
		notifyDataSetChanged();
	}

	/**
	 * Looks up each row view once per inflated row; mItem holds the ticket bound most recently.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView name;
		public final RelativeLayout container;
		public final TextView project;
		public final TextView subject;
		public final TextView time;
		public final TextView ticket_id;
		public final ImageView avatar;
		public final ImageView euro;
		public final OvalStrokeView status;
		public final ImageView type;
		public Ticket mItem;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			name = (TextView) view.findViewById(R.id.name);
			container = (RelativeLayout) view.findViewById(R.id.container);
			project = (TextView) view.findViewById(R.id.project);
			subject = (TextView) view.findViewById(R.id.subject);
			time = (TextView) view.findViewById(R.id.time);
			ticket_id = (TextView) view.findViewById(R.id.ticket_id);
			avatar = (ImageView) view.findViewById(R.id.avatar);
			euro = (ImageView) view.findViewById(R.id.bill);
			status = (OvalStrokeView) view.findViewById(R.id.status);
			type = (ImageView) view.findViewById(R.id.type);
		}

	}
}
