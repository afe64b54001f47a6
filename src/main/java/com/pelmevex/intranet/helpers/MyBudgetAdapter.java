/*
 * Binds Budget entries into row_pdf_item rows showing the name, issue date, due date and a status
 * oval. The oval color comes from BudgetEnumStatus through the stored context, falling back to
 * gray_light when getWithId finds no match. Rows are added one at a time through addItem and
 * removed together through clear. A tap hands the bound Budget to the listener.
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
import com.pelmevex.intranet.dom.Budget;
import com.pelmevex.intranet.views.OvalStrokeView;

import java.util.ArrayList;
import java.util.List;

public class MyBudgetAdapter extends RecyclerView.Adapter<MyBudgetAdapter.ViewHolder> {
    private List<Budget> mValues;
    private final BaseFragment.OnListFragmentListener mListener;
    private Context cxt;

    public MyBudgetAdapter(Context cxt, List<Budget> items, BaseFragment.OnListFragmentListener listener) {
        mValues = items;
        mListener = listener;
        this.cxt = cxt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_pdf_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.name.setText(holder.mItem.name);
        holder.f_creation.setText(holder.mItem.issue_date);
        holder.f_end.setText(holder.mItem.due_date);

        BudgetEnumStatus status = BudgetEnumStatus.getWithId(holder.mItem.status);
        // Status 3 colors the oval red, while an unknown status such as 0 makes getWithId return
        // null and the oval gray_light.
        holder.status.setOvalColor(status != null ? ContextCompat.getColor(cxt, status.getColor()) : ContextCompat.getColor(cxt, R.color.gray_light));

        // Set again on every bind, so a recycled holder reports the Budget it currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener)
                    mListener.onListFragmentInteraction(holder.mItem);
            }
        });
    }

    public Budget getItem(int pos) {
        return mValues.get(pos);
    }

    /**
     * Creates the list if absent but does not notify; the caller must refresh the adapter after
     * adding.
     */
    public void addItem(Budget budget) {
        if (mValues == null)
            mValues = new ArrayList<>();

        mValues.add(budget);
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list, either passed to the constructor or created by addItem.
        return mValues.size();
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name, f_creation, f_end;
        public final OvalStrokeView status;
        public Budget mItem;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            f_creation = (TextView) view.findViewById(R.id.create_date);
            f_end = (TextView) view.findViewById(R.id.end_date);
            status = (OvalStrokeView) view.findViewById(R.id.status);
        }
    }
}
