/*
 * Binds a ticket's interactions to row_interaction rows of a RecyclerView. The adapter shows the
 * caller's list directly, so clear empties that same list and refreshes at once. Photos go through
 * the shared MyApp image loader with the rounded options, so MyApp must already be created before
 * any row is bound.
 */
package com.pelmevex.intranet.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.intranet.MyApp;
import com.pelmevex.intranet.R;
import com.pelmevex.intranet.dom.Interaction;

import java.util.List;

/**
 * The interactions of a ticket thread: author, elapsed time, the description rendered from HTML
 * and the author's photo.
 */
public class MyInteractionsAdapter extends RecyclerView.Adapter<MyInteractionsAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so the caller and the adapter share every
     * change to it.
     */
    private List<Interaction> mValues;

    public MyInteractionsAdapter(Context cxt, List<Interaction> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_interaction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Interaction item = mValues.get(position);
        holder.name.setText(item.author_name);
        holder.time.setText(item.elapsed_time);
        holder.description.setText(item.getDescriptionHtml());
        // A new rounded options object is built on each bind. The loader fills the avatar from
        // author_photo asynchronously.
        MyApp.imageLoader.displayImage(item.author_photo, holder.avatar, MyApp.getInstance().getDisplayImageloaderOptionsRounded());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Does not notify; the caller refreshes the list.
     */
    public void addItem(Interaction interaction) {
        mValues.add(interaction);
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, time, description;
        final ImageView avatar;

        /**
         * Each view is looked up once per holder, so binding only has to set values.
         */
        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
            description = (TextView) view.findViewById(R.id.description);
            avatar = (ImageView) view.findViewById(R.id.avatar);
        }
    }
}
