/*
 * Shows invoices as rows of a RecyclerView and hands a tapped invoice to the list fragment's
 * listener. Each bind sets the number and the issue and due dates, colors the status oval from the
 * status id, and sets a click listener that holds that row's invoice. The adapter works on the
 * caller's list, so rows added with addItem appear only after the caller notifies, while clear
 * refreshes at once.
 */
package com.pelmevex.intranet.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Invoice;
import com.pelmevex.intranet.views.OvalStrokeView;

import java.util.List;

/**
 * Invoice rows on the shared PDF row layout, with an oval colored by InvoiceEnumStatus.
 */
public class MyInvoiceAdapter extends RecyclerView.Adapter<MyInvoiceAdapter.ViewHolder> {
    private List<Invoice> mValues;
    private final BaseFragment.OnListFragmentListener mListener;
    /**
     * Needed to turn color resources into color values while binding.
     */
    private Context cxt;

    public MyInvoiceAdapter(Context cxt, List<Invoice> items, BaseFragment.OnListFragmentListener listener) {
        mValues = items;
        mListener = listener;
        this.cxt = cxt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pdf_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Invoice item = mValues.get(position);
        holder.name.setText(item.number);
        holder.f_creation.setText(item.issue_date);
        holder.f_end.setText(item.due_date);
        // An unknown status id gives null, and the oval then falls back to gray_light. getColor
        // yields a color resource id, which ContextCompat turns into the color that is drawn.
        InvoiceEnumStatus status = InvoiceEnumStatus.getWithId(item.status);
        holder.status.setOvalColor(ContextCompat.getColor(cxt, status != null ? status.getColor() : R.color.gray_light));
        // The listener is set again on each bind, so a recycled row reports the invoice it shows
        // now, not the one it showed before. A null mListener makes taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onListFragmentInteraction(item);
            }
        });
    }

    /**
     * Does not notify; the caller refreshes the list.
     */
    public void addItem(Invoice invoice) {
        mValues.add(invoice);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, f_creation, f_end;
        final OvalStrokeView status;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            f_creation = (TextView) view.findViewById(R.id.create_date);
            f_end = (TextView) view.findViewById(R.id.end_date);
            status = (OvalStrokeView) view.findViewById(R.id.status);
        }
    }
}
