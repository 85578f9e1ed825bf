/*
 * Shows one GenreItem in a RecyclerView row and turns a tap on the row into a genre search through
 * the host activity's MainListener.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.observers.MainListener;
import com.valrodor.tubematemusic.MainActivity;

public class GenreItemViewHolder extends RecyclerView.ViewHolder {
    private TextView tvName;
    private ImageView imgPhoto;
    private MainListener genreListener;

    public GenreItemViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.tvName = itemView.findViewById(R.id.genreName);
        imgPhoto = itemView.findViewById(R.id.genrePhoto);

        // Only a MainActivity host is cast to MainListener; any other activity leaves the listener
        // null.
        if (activity instanceof MainActivity) {
            this.genreListener = (MainListener) activity;
        } else {
            this.genreListener = null;
        }
    }

    public void setItem(final GenreItem genreItem) {
        tvName.setText(genreItem.name);
        imgPhoto.setImageDrawable(genreItem.photo);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the name of the item captured when setItem ran, so each rebind installs a
                // handler for the new item.
                genreListener.SearchGenre(genreItem.name);
            }
        });
    }

}
