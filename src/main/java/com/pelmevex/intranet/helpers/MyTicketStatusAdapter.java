/*
 * Supplies the ticket statuses to an adapter-based list view, where each row is a title next to a
 * colored oval. The rows come from TicketEnumStatus.getStatusArray, so QUEUED and READY never
 * appear. getView reuses a recycled row through the holder stored in its tag.
 */
package com.pelmevex.intranet.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmevex.intranet.R;
import com.pelmevex.intranet.views.OvalStrokeView;

import java.util.ArrayList;

public class MyTicketStatusAdapter extends BaseAdapter {

	private Context cxt;
	private ArrayList<TicketEnumStatus> statuses;

	public MyTicketStatusAdapter(Context cxt) {
		this.cxt = cxt;
		statuses = TicketEnumStatus.getStatusArray();
	}

	@Override
	public int getCount() {
		return statuses.size();
	}

	@Override
	public TicketEnumStatus getItem(int i) {
		return statuses.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns the status's own id rather than its position, so BACKLOG at position 4 gives 9.
		return statuses.get(i).getId();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MyViewHolder vh;
		// Only a new row is inflated and tagged with its holder; a recycled row already carries
		// its holder.
		if (view == null) {
			view = LayoutInflater.from(cxt).inflate(R.layout.row_oval_title, viewGroup, false);
			vh = new MyViewHolder();
			vh.name = (TextView) view.findViewById(R.id.title);
			vh.oval = (OvalStrokeView) view.findViewById(R.id.oval);
			view.setTag(vh);
		} else {
			vh = (MyViewHolder) view.getTag();
		}
		TicketEnumStatus status = getItem(i);
		vh.name.setText(cxt.getString(status.getStringId()));
		vh.oval.setOvalColor(ContextCompat.getColor(cxt, status.getColor()));
		return view;
	}

	private class MyViewHolder {
		TextView name;
		OvalStrokeView oval;
	}
}
