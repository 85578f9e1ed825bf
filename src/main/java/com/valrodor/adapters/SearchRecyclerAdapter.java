/*
 * Shows search results as music cards, keeping the items in mItemList and inflating
 * MusicItemViewHolder rows that are built with the activity and a TAG string. Each bind gives the
 * holder its item, this adapter as the CardListener for deletions, and the full list with the
 * row's position. Every method that changes the list redraws all rows with notifyDataSetChanged.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.observers.CardListener;

import java.util.ArrayList;

public class SearchRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CardListener {
    private ArrayList<MusicItem> mItemList = new ArrayList<>();
    private Activity activity;
    /**
     * Handed unchanged to every holder through newInstance; this class reads it nowhere else.
     */
    private String TAG = "";

    public SearchRecyclerAdapter(Activity activity, String TAG) {
        this.activity = activity;
        this.TAG = TAG;

        notifyDataSetChanged();
    }

    public void addItem(MusicItem musicItem) {
        mItemList.add(musicItem);
        notifyDataSetChanged();
    }

    public void addAllItems(ArrayList<MusicItem> musicItems) {
        mItemList.addAll(musicItems);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mItemList.removeAll(mItemList);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.music_item, parent, false);
        return MusicItemViewHolder.newInstance(view, activity, TAG);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MusicItemViewHolder holder = (MusicItemViewHolder) viewHolder;
        MusicItem mItem = mItemList.get(position);
        holder.setItem(mItem, this);
        // Gives the holder the full result list and this row's index rather than a single item; it
        // is the same list object that addItem and deleteItem later change.
        holder.setPlayListener(mItemList, position);
    }

    @Override
    public int getItemCount() {
        return (null != mItemList ? mItemList.size() : 0);
    }

    @Override
    public void deleteItem(MusicItem musicItem) {
        // Removal matches by equals, so only the first equal item is dropped before all rows are
        // redrawn.
        mItemList.remove(musicItem);
        notifyDataSetChanged();
    }

    @Override
    public void deletePlaylist(String nameList) {

    }

}
