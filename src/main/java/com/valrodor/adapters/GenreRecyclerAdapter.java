/*
 * Feeds a list of GenreItem objects to a RecyclerView, inflating the genre_item layout for each
 * row and binding the item at each position. The list is kept by reference, so changes the caller
 * makes to it appear after the adapter is notified.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.martsundy.music.tube.mp3.R;

import java.util.ArrayList;

public class GenreRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<GenreItem> genreItems;
    private Activity activity;

    public GenreRecyclerAdapter(ArrayList<GenreItem> items, Activity activity) {
        this.genreItems = items;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.genre_item,parent,false);
        return new GenreItemViewHolder(view,activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds GenreItemViewHolder.
        GenreItemViewHolder genreItemViewHolder = (GenreItemViewHolder)holder;
        final GenreItem genreItem = genreItems.get(position);
        genreItemViewHolder.setItem(genreItem);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return genreItems == null ? 0 : genreItems.size();
    }

}
