/*
 * Pairs a genre's display name, which is also its search term on click, with its picture.
 */
package com.valrodor.adapters;

import android.graphics.drawable.Drawable;

public class GenreItem {
    public String name;
    public Drawable photo;

    public GenreItem(String name, Drawable drawable) {
        this.name = name;
        this.photo = drawable;
    }
}
