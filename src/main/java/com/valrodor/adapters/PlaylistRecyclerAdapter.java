/*
 * Backs the playlist screen with a list of playlist names, creating a PlaylistItemViewHolder for
 * each row and handing itself to each holder as the CardListener. Holders call deletePlaylist
 * after the database row is gone, and addList appends a new name; both redraw the whole list.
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

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CardListener {

    private ArrayList<String> list;
    private Activity activity;

    public PlaylistRecyclerAdapter(ArrayList<String> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
        return new PlaylistItemViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistItemViewHolder playlistHolder = (PlaylistItemViewHolder) holder;
        // Passing this adapter as the listener lets the holder's delete menu reach back into list.
        playlistHolder.setItem(list.get(position), this);
    }

    public void addList(String nameList) {
        list.add(nameList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void deleteItem(MusicItem musicItem) {

    }

    @Override
    public void deletePlaylist(String nameList) {
        // Removes only the first entry equal to the name, so if names repeat just one row
        // disappears.
        list.remove(nameList);
        notifyDataSetChanged();
    }
}
