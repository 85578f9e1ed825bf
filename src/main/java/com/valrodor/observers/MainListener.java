/*
 * Callbacks for playing an item from a list and for searching a genre.
 */
package com.valrodor.observers;

import com.valrodor.adapters.MusicItem;

import java.util.ArrayList;

public interface MainListener {
    /**
     * position is the index in items of the song to play.
     */
    void playSong(ArrayList<MusicItem> items, int position);
    void SearchGenre(String query);
}
