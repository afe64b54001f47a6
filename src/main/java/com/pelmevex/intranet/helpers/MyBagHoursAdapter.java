/*
 * Feeds a RecyclerView with a mixed list in which SimpleItem entries act as header or title rows
 * and every other entry is a BagHours row. A position's view type comes from the SimpleItem's
 * extraInt, or is ITEM for other entries. That type decides which layout and holder
 * onCreateViewHolder builds and which branch onBindViewHolder runs. Tapping a BagHours row hands
 * it to the list listener.
 */
package com.pelmevex.intranet.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevex.intranet.BaseFragment;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.BagHours;
import com.pelmevex.intranet.dom.SimpleItem;

import java.util.ArrayList;
import java.util.List;

public class MyBagHoursAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; a SimpleItem's extraInt is expected to hold HEADER or TITLE.
     */
    public final int HEADER = 0, TITLE = 1, ITEM = 2;

    private List<Object> mValues;
    private BaseFragment.OnListFragmentListener listener;

    public MyBagHoursAdapter(Context cxt, List<Object> items, BaseFragment.OnListFragmentListener listener) {
        mValues = items;
        this.listener = listener;
    }

    public int getItemViewType(int position) {
        // A SimpleItem with extraInt 0 gets type HEADER, while a BagHours entry gets ITEM. ITEM
        // rows are cast to BagHours when bound, so every entry that is not a SimpleItem must be a
        // BagHours.
        return mValues.get(position) instanceof SimpleItem ? ((SimpleItem) mValues.get(position)).extraInt : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_bag_hours, parent, false);
            holder = new ViewHolderHeader(view);
        } else if (viewType == TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bag_hours_title, parent, false);
            // Title rows reuse the header holder, but onBindViewHolder has no TITLE branch, so
            // they show the layout's own content unchanged.
            holder = new ViewHolderHeader(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bag_hours, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER:
                final ViewHolderHeader hh = (ViewHolderHeader) holder;
                hh.mItem = (SimpleItem) mValues.get(position);
                // A header row shows only the SimpleItem's value, in its hours field.
                hh.hours.setText(hh.mItem.getValue());
                break;
            case ITEM:
                final ViewHolder h = (ViewHolder) holder;
                h.mItem = (BagHours) mValues.get(position);

                // The name field shows the date; the other five fields take their figures from the
                // BagHours getters.
                h.name.setText(h.mItem.date);
                h.sal.setText(h.mItem.getSaldo());
                h.con.setText(h.mItem.getCondonadas());
                h.rec.setText(h.mItem.getRecargadas());
                h.ded.setText(h.mItem.getDedicadas());
                h.dis.setText(h.mItem.getDisponibles());

                // A new listener is set on every bind, so a recycled row always reports the item
                // it currently shows.
                h.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onListFragmentInteraction(h.mItem);
                    }
                });
                break;
        }
    }

    /**
     * Creates the list lazily and does not notify the adapter, so callers must call a notify
     * method after adding.
     */
    public void addItem(Object obj) {
        if (mValues == null)
            mValues = new ArrayList<>();

        mValues.add(obj);
    }

    @Override
    public int getItemCount() {
        // Reports zero items when the list was never created.
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * Unlike addItem, this notifies at once; it requires the list to exist.
     */
    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name, sal, con, ded, dis, rec;
        public BagHours mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            sal = (TextView) view.findViewById(R.id.saldo);
            con = (TextView) view.findViewById(R.id.condonadas);
            ded = (TextView) view.findViewById(R.id.dedicadas);
            dis = (TextView) view.findViewById(R.id.disponibles);
            rec = (TextView) view.findViewById(R.id.recargadas);
        }
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView hours;
        public SimpleItem mItem;

        public ViewHolderHeader(View view) {
            super(view);
            mView = view;
            hours = (TextView) view.findViewById(R.id.hours);
        }
    }
}
