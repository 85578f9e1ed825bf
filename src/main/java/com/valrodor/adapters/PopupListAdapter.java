/*
 * Adapts a playlist's songs to checkbox rows for the song dialog, copying each MusicItem's title
 * and id into a MusicItem2 that also carries a checked flag. The dialog's buttons read and set
 * those flags through getItem, and getView keeps each checkbox and its item in sync.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.martsundy.music.tube.mp3.R;

import java.util.ArrayList;

public class PopupListAdapter extends ArrayAdapter<MusicItem2> {
    private Activity activity;

    /**
     * Shared select-all state toggled by the dialog; it is not recomputed when boxes are changed
     * one by one.
     */
    public boolean isAllChecked = false;

    public PopupListAdapter(Activity activity, ArrayList<MusicItem> list) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default view.
        super(activity, 0);
        this.activity = activity;
        for (int i = 0; i < list.size(); i++) {
            add(new MusicItem2(list.get(i).title, list.get(i).id));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.popup_playlist_item, parent, false);
        }
        final MusicItem2 item = getItem(position);
        CheckBox checkBox = convertView.findViewById(R.id.checkBox);
        checkBox.setText(item.name);
        // detach the recycled view's old listener so it does not change another item
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Storing the flag in the item rather than in the view lets the play and remove
                // buttons see choices made on rows that have since scrolled off screen.
                item.checked = isChecked;
            }
        });

        return convertView;
    }
}
