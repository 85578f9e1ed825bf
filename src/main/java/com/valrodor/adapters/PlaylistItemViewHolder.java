/*
 * Binds one playlist card in a RecyclerView. It shows the playlist name with a thumbnail picked at
 * random from a fixed set of genre drawables, and sets up two touch paths. Tapping the card opens
 * a dialog that lists the playlist's songs, loaded through DBHelper and wrapped in a
 * PopupListAdapter whose checked flags drive the select-all, play and remove buttons. The overflow
 * button opens a popup menu whose delete entry removes the playlist from the database first and
 * then tells the CardListener, so the owning adapter can drop the row. Both click paths are
 * attached only in setItem, which also stores the nameList that showAllSong reads.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.DBHelper.DBHelper;
import com.valrodor.observers.CardListener;
import com.valrodor.tubematemusic.MainActivity;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistItemViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;
    private TextView tvNameList;
    private ImageView btnMore;
    private ImageView thumbnail;
    private CardListener listener;
    private String nameList;
    /**
     * Filled once per holder by initPhoto with 24 drawables; setItem draws from this pool, so the
     * bound given to nextInt must match its size.
     */
    private ArrayList<Drawable> listPhoto = new ArrayList<>();

    public PlaylistItemViewHolder(final View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        tvNameList = itemView.findViewById(R.id.playlistName);
        btnMore = itemView.findViewById(R.id.btnMore);
        thumbnail = itemView.findViewById(R.id.playlistPhoto);

        // Loading the drawables in the constructor rather than in setItem means a recycled holder
        // reuses the same pool across rebinds.
        initPhoto();
    }

    private void initPhoto() {
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.rock));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.ambient));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.classical));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.country));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.danceedm));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.dancehall));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.deephouse));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.disco));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.drumbass));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.dubstep));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.house));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.indie));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.jazzblue));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.latin));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.metal));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.piano));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.pop));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.rbsoul));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.reagge));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.reaggeton));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.techno));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.trance));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.trap));
        listPhoto.add(ContextCompat.getDrawable(activity, R.drawable.triphop));
    }

    public void setItem(final String nameList, final CardListener listener) {
        tvNameList.setText(nameList);
        this.listener = listener;
        this.nameList = nameList;

        Random random = new Random();
        // nextInt(24) yields 0 to 23, one index per drawable added in initPhoto; a fresh pick
        // happens on every bind, so a playlist's thumbnail can change when its row scrolls off and
        // is rebound.
        int randomIndex = random.nextInt(24);

        thumbnail.setImageDrawable(listPhoto.get(randomIndex));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllSong();
            }
        });


        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, btnMore);
                popupMenu.getMenuInflater().inflate(R.menu.menu_playlist, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the delete entry is handled: the database row goes first, then the
                        // listener updates the on-screen list, both using the name captured at
                        // this bind.
                        if (item.getItemId() == R.id.delete) {
                            DBHelper dbHelper = new DBHelper(activity);
                            dbHelper.deletePlaylist(nameList);
                            listener.deletePlaylist(nameList);
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * Builds a new title-less dialog on each tap and reads the songs from the database at that
     * moment, so it reflects removals made in earlier dialogs.
     */
    private void showAllSong() {
        final Dialog listDialog = new Dialog(activity);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.popup_list_song);
        listDialog.setCanceledOnTouchOutside(true);

        TextView tvNameList   = listDialog.findViewById(R.id.tvNameList);
        ListView listView     = listDialog.findViewById(R.id.listSong);
        TextView btnAll    = listDialog.findViewById(R.id.btnAll);
        TextView btnRemove    = listDialog.findViewById(R.id.btnRemove);
        TextView btnPlay      = listDialog.findViewById(R.id.btnPlay);
        TextView btnCancel    = listDialog.findViewById(R.id.btnCancel);

        tvNameList.setText(nameList);

        final DBHelper dbHelper = new DBHelper(activity);
        // The adapter copies these items one by one in the same order, so index i means the same
        // song in both lists; the play and remove handlers rely on that alignment.
        final ArrayList<MusicItem> listSong = dbHelper.getSongFromList(nameList);

        final PopupListAdapter adapter = new PopupListAdapter(activity, listSong);
        listView.setAdapter(adapter);

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles rather than sets: the first tap checks every song, the next unchecks
                // every song, whatever boxes were ticked by hand in between.
                adapter.isAllChecked = !adapter.isAllChecked;
                for (int i = 0; i < adapter.getCount(); i++)
                    adapter.getItem(i).checked = adapter.isAllChecked;

                adapter.notifyDataSetChanged();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<MusicItem> listPlay = new ArrayList<>();
                // Indexes come from the adapter's checked flags but the played items are taken
                // from listSong, which is why the remove handler keeps both lists in step.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).checked) {
                        listPlay.add(listSong.get(i));
                    }
                }

                // Playback starts only when the host is MainActivity, beginning at index 0 of the
                // checked songs; an empty selection is still passed on, and the dialog closes
                // either way.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).playSong(listPlay, 0);
                }
                listDialog.dismiss();
            }
        });

        //click remove
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a removal the next item slides into index i, so i-- makes the loop examine
                // that slot again; e.g. with A, B, C where A and B are checked, A goes at i=0,
                // then B, now at 0, is checked again and removed, leaving C.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i).checked) {
                        dbHelper.removeSongFromList(adapter.getItem(i).id);
                        // keep listSong aligned with the adapter's positions
                        listSong.remove(i);
                        adapter.remove(adapter.getItem(i));
                        i--;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });

        listDialog.show();
    }
}
