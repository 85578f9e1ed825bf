/*
 * Callbacks for deleting a named playlist or a single music item.
 */
package com.valrodor.observers;

import com.valrodor.adapters.MusicItem;

public interface CardListener {
    void deletePlaylist(String name);
    void deleteItem(MusicItem item);
}
