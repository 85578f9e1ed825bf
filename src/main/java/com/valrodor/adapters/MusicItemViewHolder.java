/*
 * Binds one MusicItem to a track row and runs the row's actions. setItem fills in the title,
 * artwork, duration, likes and plays and wires the more button, whose popup menu, chosen by TAG,
 * can download, add to a playlist or delete. Downloading starts two background tasks that save the
 * artwork and the song into Constants.FOLDER; once the song succeeds, a copy of the item pointing
 * at those local files is stored with DBHelper.addToDownload. The playlist dialogs read and write
 * playlists through DBHelper, and delete removes the row, tells the CardListener and deletes both
 * local files.
 */
package com.valrodor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.DBHelper.DBHelper;
import com.valrodor.Utils.Constants;
import com.valrodor.fragments.SearchFragment;
import com.valrodor.observers.CardListener;
import com.valrodor.tubematemusic.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MusicItemViewHolder extends RecyclerView.ViewHolder {
    private TextView tvTitle;
    private ImageView imgThumbnail;
    private Activity activity;
    private TextView tvDuration, tvLike, tvListen;
    private LinearLayout lnMore;
    private CardListener listener;
    /**
     * Set by setItem and read later by the menu, the dialogs and the download tasks, which use
     * whatever item is bound when they run, not the one bound when they were started.
     */
    private MusicItem musicItem;
    /**
     * Compared with SearchFragment.TAG to pick search mode (artwork from a web URL, search menu)
     * or local mode (artwork from a file path, download menu).
     */
    private String TAG = "";

    public MusicItemViewHolder(View itemView, Activity activity, String TAG) {

        super(itemView);
        this.activity = activity;
        this.TAG = TAG;

        findItems();

    }

    public static MusicItemViewHolder newInstance(View view, Activity activity, String TAG) {
        return new MusicItemViewHolder(view, activity, TAG);
    }

    /**
     * Looks up the row's views once per holder, so setItem only has to fill them.
     */
    private void findItems() {
        tvTitle = itemView.findViewById(R.id.mTitle);
        imgThumbnail = itemView.findViewById(R.id.ic_play);
        tvDuration = itemView.findViewById(R.id.mDuration);
        tvLike = itemView.findViewById(R.id.tvLike);
        tvListen = itemView.findViewById(R.id.tvListen);
        lnMore = itemView.findViewById(R.id.lnMore);
    }

    /**
     * Captures the list and position at bind time; a tap asks MainActivity to play the list from
     * that position and does nothing in any other activity.
     */
    public void setPlayListener(final ArrayList<MusicItem> list, final int pos) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).playSong(list, pos);
                }
            }
        });
    }

    /**
     * Must run before the more button is used, because it stores the item and listener that the
     * menu actions read.
     */
    public void setItem(final MusicItem musicItem, final CardListener listener) {
        tvTitle.setText(musicItem.title);
        this.listener = listener;
        this.musicItem = musicItem;
        if (musicItem.artwork_url != null && !musicItem.artwork_url.equalsIgnoreCase("")) {
            // Search results carry a web URL for artwork and load it directly.
            if(TAG.equalsIgnoreCase(SearchFragment.TAG)){
                Picasso.with(activity).load(musicItem.artwork_url).into(imgThumbnail);
            }else if (musicItem.artwork_url != null && !musicItem.artwork_url.equalsIgnoreCase("")) {
                Log.e("artwork_url", musicItem.artwork_url);
                // Outside search the artwork field holds a local path as written by
                // DownloadSongTask, and the image loads only if that file still exists.
                File imgFile = new File(musicItem.artwork_url);
                if (imgFile.exists()) {
                    Uri imageUri = Uri.fromFile(imgFile);
                    Picasso.with(activity).load(imageUri).into(imgThumbnail);
                }
            }
        }


        // duration is in seconds here, so 215 shows as "03:35".
        tvDuration.setText(Constants.getDuration(musicItem.duration));
        tvLike.setText(String.valueOf(musicItem.likes_count));
        tvListen.setText(String.valueOf(musicItem.playback_count));

        lnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final PopupMenu popupMenu = new PopupMenu(activity, lnMore);
                // The menu file depends on TAG; each id is checked on its own below, so only items
                // in the inflated menu can trigger an action.
                if (TAG.equalsIgnoreCase(SearchFragment.TAG)) {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_search, popupMenu.getMenu());
                } else {
                    popupMenu.getMenuInflater().inflate(R.menu.menu_download, popupMenu.getMenu());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.download) {
                            // On the default serial executor the photo task runs before the song
                            // task; only the song task shows progress and reports the result.
                            new DownloadPhotoTask().execute();
                            new DownloadSongTask().execute();
                            // photo and song are saved into Constants.FOLDER; the song's row is
                            // added once the song is saved (DownloadSongTask.onPostExecute)
                        }
                        if (item.getItemId() == R.id.addToPlaylist) {
                            showPopupAdd();
                        }
                        // delete a song in the list download
                        if (item.getItemId() == R.id.delete) {
                            // Removes the database row, tells the listener to drop the item from
                            // its list, then deletes the local files; File.delete just returns
                            // false if a file is already gone.
                            DBHelper dbHelper = new DBHelper(activity);
                            dbHelper.deleteFromDownload(musicItem.id);
                            listener.deleteItem(musicItem);
                            if (musicItem.artwork_url != null && !musicItem.artwork_url.equalsIgnoreCase("")) {
                                File file = new File(musicItem.artwork_url);
                                file.delete();
                            }
                            // Local rows keep the song's file path in stream_url, so this deletes
                            // the saved audio.
                            File file = new File(musicItem.stream_url);
                            file.delete();

                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    // ------------------------- popup add to playlist ------------------
    private void showPopupAdd() {
        // Lists the saved playlist names from the database. Tapping one adds the bound song to it
        // and closes the dialog, while the new-playlist choice hands over to showPopupAddList.
        final Dialog listDialog = new Dialog(activity);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.pop_all_playlist);
        listDialog.setCanceledOnTouchOutside(true);

        ListView listView = listDialog.findViewById(R.id.listPlaylist);
        TextView tvCancel = listDialog.findViewById(R.id.tvCancel);
        TextView tvNewList = listDialog.findViewById(R.id.tvNewPlaylist);
        final DBHelper dbHelper = new DBHelper(activity);

        final ArrayList<String> list = dbHelper.getAllPlaylist();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,R.layout.my_textview_item, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String nameList = adapter.getItem(position);
                dbHelper.addSongToList(musicItem,nameList);
                listDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listDialog.dismiss();
            }
        });
        tvNewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAddList();
                listDialog.dismiss();
            }
        });


        listDialog.show();
    }

    private void showPopupAddList() {
        final Dialog addDialog = new Dialog(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.e("width: ", metrics.widthPixels + "");
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.setContentView(R.layout.popup_add_playlist);
        addDialog.setCanceledOnTouchOutside(true);

        LinearLayout lnAdd = addDialog.findViewById(R.id.lnAddPlaylist);
        // Keeps the dialog close to full width: the screen width less 100 pixels, for example 980
        // on a screen 1080 pixels wide.
        lnAdd.setMinimumWidth(metrics.widthPixels - 100);
        final EditText edNameList = addDialog.findViewById(R.id.edNameList);
        Button btnAdd = addDialog.findViewById(R.id.btnAdd);
        Button btnCancel = addDialog.findViewById(R.id.btnCancel);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameList = edNameList.getText().toString();
                // Only an exactly empty name is refused, and the dialog stays open so the user can
                // try again; a name made of spaces is accepted.
                if (nameList.equalsIgnoreCase("")) {
                    Toast.makeText(activity, "Name List is empty!", Toast.LENGTH_SHORT).show();
                } else {
                    // Creates the list first, then adds the song under that same name.
                    DBHelper dbHelper = new DBHelper(activity);
                    // create a new list
                    dbHelper.createNewPlaylist(nameList);
                    // add a song to new list
                    dbHelper.addSongToList(musicItem, nameList);
                    Toast.makeText(activity, nameList + " was created and " + musicItem.title + " add to " + nameList, Toast.LENGTH_SHORT).show();

                    addDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        addDialog.show();
    }

    // where the song's photo or song is saved: a '/' in the title is written as '_' to stay in the folder
    private String localPath(String extension) {
        // For example, the title "Live/Studio" with ".mp3" gives FOLDER + "Live_Studio.mp3". Both
        // tasks and onPostExecute build paths here, so the saved files match the stored paths.
        return Constants.FOLDER + musicItem.title.replace('/', '_') + extension;
    }

    // task to download photo of the song
    private class DownloadPhotoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Tracks with no artwork skip the photo, and any error is only logged, so a failed
            // photo never stops the song download.
            if (musicItem.artwork_url != null && !musicItem.artwork_url.equalsIgnoreCase("")) {
                try {
                    URL url = new URL(musicItem.artwork_url);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // input stream to read file image
                    InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

                    //create folder to store ---->
                    File folder = new File(Constants.FOLDER);
                    // mkdir makes only the last folder level, which is enough because FOLDER sits
                    // directly in external storage.
                    if (!folder.exists())
                        folder.mkdir();


                    // musicItem.title + ".jpg"
                    OutputStream outputStream = new FileOutputStream(localPath(".jpg"));

                    // set size packet
                    byte[] data = new byte[1024];
                    int count = 0;
                    // Copies 1 KB at a time until read returns -1 at the end of the stream.
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                    // flush out stream
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Log.e("photo1", e.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("photo2", e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("photo3", e.toString());
                }
            }


            return null;
        }


    }

    // task to download song
    private class DownloadSongTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Built when the task object is made, on the UI thread inside the menu click, with the
         * activity as its context.
         */
        Dialog progressDialog = new Dialog(activity);
        ProgressBar progressBar;
        TextView tvPercent, tvNameSong;
        LinearLayout lnDownload;
        /**
         * Stays false unless doInBackground copies the whole stream; onPostExecute uses it to
         * choose between the failure toast and saving the row.
         */
        boolean downloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.e("width: ", metrics.widthPixels + "");

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.download_progress);
            // Touching outside does not close it; onPostExecute dismisses it when the task ends.
            progressDialog.setCanceledOnTouchOutside(false);
            tvPercent = progressDialog.findViewById(R.id.tvPercent);
            tvNameSong = progressDialog.findViewById(R.id.tvNameSong);
            progressBar = progressDialog.findViewById(R.id.progressDownload);
            lnDownload = progressDialog.findViewById(R.id.lnDownload);
            lnDownload.setMinimumWidth(metrics.widthPixels-100);
            tvNameSong.setText(musicItem.title);
            // Shown before doInBackground starts, so the song title is visible from the first
            // progress update.
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            String append = "";
            // The dot count cycles with the percentage mod 3, so 42 gives "is downloading...
            // 42%" and 43 gives four dots, which makes the text change on each step.
            switch (values[0]%3){
                case 0: append += "..      "; break;
                case 1: append += "....    "; break;
                default: append += "......  "; break;
            }
            tvPercent.setText("is downloading." + append +values[0]+"%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed first, so the dialog closes whether or not the song was saved.
            progressDialog.dismiss();
            if (!downloaded) {
                Toast.makeText(activity, "Song was not downloaded!", Toast.LENGTH_SHORT).show();
                return;
            }
            // stream_url & artwork_url :
            // title.mp3 : path of song
            // title.jpg : path of photo
            DBHelper dbHelper = new DBHelper(activity);
            // Works on a copy so the bound item keeps its remote URLs; the copy points at the
            // local photo and song paths before it is stored.
            MusicItem downloadedItem = musicItem.clone();
            downloadedItem.artwork_url = localPath(".jpg");
            downloadedItem.stream_url = localPath(".mp3");

            dbHelper.addToDownload(downloadedItem);
            Toast.makeText(activity, "Song was downloaded!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                URL url = new URL(musicItem.stream_url);
                //connect
                URLConnection connection = url.openConnection();
                connection.connect();
                // Length in bytes from the response header, used only to compute the percentage.
                int fileLength = connection.getContentLength();

                //input stream to read file - with 8k buffer
                InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);

                //create folder to store ---->
                File folder = new File(Constants.FOLDER);
                if (!folder.exists()) {
                    folder.mkdir();
                    Log.e("folder", "not found");
                }else
                    Log.e("folder", "found");


                // musicItem.title + ".mp3"
                OutputStream outputStream = new FileOutputStream(localPath(".mp3"));

                // set size packet
                byte[] data = new byte[1024];
                int count = 0;
                long total = 0;
                while ((count = inputStream.read(data)) != -1) {
                    // total is a long, so total*100 cannot overflow on large files; for example,
                    // 3,000,000 of 6,000,000 bytes publishes 50.
                    total += count;
                    if (fileLength > 0) // -1 when the server does not tell the length
                        publishProgress((int) (total*100/fileLength));
                    outputStream.write(data, 0, count);
                }

                // flush out stream
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // Reached only after every byte is written and both streams are closed; any
                // exception skips it.
                downloaded = true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("song1", e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("song2", e.toString());
            }
            return null;
        }


    }


}
