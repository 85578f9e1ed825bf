/*
 * Exercises downloads, playlists and DBHelper end to end through the app's own screens. search()
 * starts the catalogue server and the host, types the text and taps Search. Every tap helper
 * settles afterwards, so the asserts that follow see the results. A row menu is opened through the
 * row's more button, and then its item is tapped by title.
 */
package com.valrodor.tubematemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.DBHelper.DBHelper;
import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MainActivity activity;

    /**
     * The catalogue server is started before the activity, so the search has something to reach.
     */
    private void search(String text) throws Exception {
        Catalogue.start();
        activity = AppHost.start();
        ((EditText) activity.findViewById(R.id.edSearch)).setText(text);
        tap(activity.findViewById(R.id.btnSearch));
    }

    private void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    private void tap(String text) {
        assertTrue(text, AppHost.tap(AppHost.screen(activity), text));
        AppHost.settle();
    }

    private void rowMenu(String row, String item) {
        assertTrue(AppHost.more(AppHost.screen(activity), row));
        tap(item);
    }

    /**
     * Builds an item with a 60-second duration and a stream URL derived from its id, so the host
     * reports 60000 ms when it is played.
     */
    private static MusicItem song(int id, String title) {
        MusicItem item = new MusicItem();
        item.id = id;
        item.title = title;
        item.duration = 60;
        item.stream_url = "http://127.0.0.1/stream/" + id;
        return item;
    }

    private static List<String> titles(ArrayList<MusicItem> items) {
        List<String> titles = new ArrayList<>();
        for (MusicItem item : items) {
            titles.add(item.title);
        }
        return titles;
    }

    @Test
    public void downloadThenPlayAndDeleteFromDownloads() throws Exception {
        search("night");
        rowMenu("Summer Night Drive", "Download");
        File song = new File(Constants.FOLDER + "Summer Night Drive.mp3");
        File photo = new File(Constants.FOLDER + "Summer Night Drive.jpg");
        // The downloaded file must have exactly the expected size, and a non-empty cover image
        // must be written next to it.
        assertEquals(8044, song.length());
        assertTrue(photo.length() > 0);
        assertEquals("Song was downloaded!", ShadowToast.getTextOfLatestToast());
        // The stored record points at the local song and image files, so playing it from Downloads
        // uses the saved file.
        MusicItem saved = new DBHelper(activity).getAllDownload().get(0);
        assertEquals(song.getPath(), saved.stream_url);
        assertEquals(photo.getPath(), saved.artwork_url);

        tap(activity.findViewById(R.id.tabDownloads));
        RecyclerView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getItemCount());
        tap("Summer Night Drive");
        // Tapping the download row queues the local path.
        assertEquals(song.getPath(), MainActivity.listSong.get(0).stream_url);
        assertEquals("Summer Night Drive", MainActivity.tvNameSong.getText().toString());

        // Delete removes the row, both files and the database record together.
        rowMenu("Summer Night Drive", "Delete");
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(song.exists() || photo.exists());
        assertTrue(new DBHelper(activity).getAllDownload().isEmpty());
    }

    @Test
    public void downloadKeepsASlashTitleInTheFolderAndListsNoFailedDownload() throws Exception {
        // A slash in the title becomes an underscore in the file name.
        search("24/7");
        rowMenu("24/7 Bassline", "Download");
        File song = new File(Constants.FOLDER + "24_7 Bassline.mp3");
        assertEquals(8044, song.length());
        assertEquals(song.getPath(), new DBHelper(activity).getAllDownload().get(0).stream_url);

        // With the server stopped, a second download of the same song fails. The count stays at
        // one, so a failed download adds no record.
        Catalogue.stop();
        rowMenu("24/7 Bassline", "Download");
        assertEquals("Song was not downloaded!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DBHelper(activity).getAllDownload().size());
    }

    @Test
    public void addToExistingOrNewPlaylist() throws Exception {
        search("night");
        DBHelper db = new DBHelper(activity);
        // The playlist exists before the menu opens, so it is offered as a choice.
        db.createNewPlaylist("Mix");
        rowMenu("Summer Night Drive", "Add to playlist");
        tap("Mix");
        assertEquals(Arrays.asList("Summer Night Drive"), titles(db.getSongFromList("Mix")));

        rowMenu("Night Shift Groove", "Add to playlist");
        tap("New playlist");
        // Tapping Add with an empty name shows a toast and creates nothing.
        tap("Add");
        assertEquals("Name List is empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Mix"), db.getAllPlaylist());
        ((EditText) AppHost.screen(activity).findViewById(R.id.edNameList)).setText("Late");
        tap("Add");
        assertEquals(Arrays.asList("Mix", "Late"), db.getAllPlaylist());
        assertEquals(Arrays.asList("Night Shift Groove"), titles(db.getSongFromList("Late")));
    }

    @Test
    public void playlistDialogPlaysAndRemovesCheckedSongsAndRowMenuDeletes() {
        activity = AppHost.start();
        DBHelper db = new DBHelper(activity);
        db.createNewPlaylist("Mix");
        db.createNewPlaylist("Other");
        // Songs with ids 1 to 3 go into Mix, and Other stays empty.
        for (int id = 1; id <= 3; id++) {
            db.addSongToList(song(id, "Song " + id), "Mix");
        }
        tap(activity.findViewById(R.id.tabPlaylists));
        RecyclerView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getItemCount());

        tap("Mix");
        // All checks every song, and Play queues the checked songs in list order.
        tap("All");
        assertTrue(AppHost.show(AppHost.screen(activity)).contains("[x] Song 1\n[x] Song 2\n[x] Song 3"));
        tap("Play");
        assertEquals(Arrays.asList("Song 1", "Song 2", "Song 3"), titles(MainActivity.listSong));
        assertEquals("Song 1", MainActivity.tvNameSong.getText().toString());

        tap("Mix");
        // Tapping a title toggles its check box. Remove deletes only the checked songs and leaves
        // the dialog open, with the rest unchecked.
        tap("Song 2");
        tap("Remove");
        assertTrue(AppHost.show(AppHost.screen(activity)).contains("Mix\n[ ] Song 1\n[ ] Song 3\n"));
        assertEquals(Arrays.asList("Song 1", "Song 3"), titles(db.getSongFromList("Mix")));
        tap("Cancel");

        // Deleting a playlist from its row menu also removes its songs.
        rowMenu("Mix", "Delete");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Other"), db.getAllPlaylist());
        assertTrue(db.getSongFromList("Mix").isEmpty());
    }

    @Test
    public void dbHelperRules() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Empty names and exact duplicates return -1. Names differ by case, so "mix" is a separate
        // playlist with its own songs.
        assertEquals(-1, db.createNewPlaylist(""));
        assertTrue(db.createNewPlaylist("Mix") > 0);
        assertEquals(-1, db.createNewPlaylist("Mix"));
        assertTrue(db.createNewPlaylist("mix") > 0);

        db.addSongToList(song(1, "A"), "Mix");
        db.addSongToList(song(2, "B"), "mix");
        assertEquals(Arrays.asList("A"), titles(db.getSongFromList("Mix")));
        // Deleting Mix leaves mix and its song untouched.
        db.deletePlaylist("Mix");
        assertEquals(Arrays.asList("mix"), db.getAllPlaylist());
        assertTrue(db.getSongFromList("Mix").isEmpty());
        assertEquals(Arrays.asList("B"), titles(db.getSongFromList("mix")));

        // After two adds under id 7, one delete by id 7 leaves only Y.
        db.addToDownload(song(7, "X"));
        db.addToDownload(song(7, "X again"));
        db.addToDownload(song(8, "Y"));
        db.deleteFromDownload(7);
        assertEquals(Arrays.asList("Y"), titles(db.getAllDownload()));

        // an install still at version 1 keeps its downloads through the upgrade
        SQLiteDatabase file = db.getWritableDatabase();
        // Setting the stored version to 1 and closing makes the next helper run its upgrade path
        // when it opens the file.
        file.setVersion(1);
        file.close();
        assertEquals(Arrays.asList("Y"), titles(new DBHelper(RuntimeEnvironment.getApplication()).getAllDownload()));
    }
}
