/*
 * Robolectric tests that drive MainActivity's search screen against the local catalogue. Each test
 * first starts or stops Catalogue and only then calls AppHost.start, because the activity already
 * runs a search while it starts up. The tests type into edSearch, click btnSearch or tap a genre
 * cell, let AppHost.settle finish the work, and then check the list inside searchContainer.
 */
package com.valrodor.tubematemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dmax.dialog.SpotsDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;

    private RecyclerView results() {
        // The genre grid also has a view with the id recyclerView (see
        // genreTapListsThatGenreWhole), so the lookup starts from searchContainer to get the
        // results list.
        return activity.findViewById(R.id.searchContainer).findViewById(R.id.recyclerView);
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.edSearch)).setText(text);
        activity.findViewById(R.id.btnSearch).performClick();
        AppHost.settle();
    }

    @Test
    public void textSearchListsMatchingTracksAsResetLeavesThem() throws Exception {
        Catalogue.start();
        activity = AppHost.start();
        // the first search, empty and of type SONG, lists the hottest tracks
        assertEquals(36, results().getAdapter().getItemCount());

        search("NIGHT");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchContainer).getVisibility());
        // The query is upper case, yet it matches "Summer Night Drive", since the catalogue
        // compares titles without regard to case.
        assertEquals(8, results().getAdapter().getItemCount());
        // The row reads 02:56 because the item's duration is 176 seconds (2×60+56), the same value
        // checked below.
        assertTrue(AppHost.show(results().getChildAt(0)).endsWith("Summer Night Drive | 02:56 | 6120 | 250110 | (more)"));
        assertTrue(AppHost.show(results().getChildAt(1)).contains("Night Shift Groove"));

        AppHost.tap(results(), "Summer Night Drive");
        MusicItem item = MainActivity.listSong.get(0);
        String url = System.getProperty("catalogue.url");
        assertEquals(176, item.duration);
        // The stream URL is the catalogue's URL with client_id set to Constants.CLIENT_ID
        // appended, while the artwork URL gets nothing added.
        assertEquals(url + "/stream/6?client_id=" + Constants.CLIENT_ID, item.stream_url);
        assertEquals(url + "/artwork/6", item.artwork_url);
    }

    @Test
    public void genreTapListsThatGenreWhole() throws Exception {
        Catalogue.start();
        activity = AppHost.start();
        RecyclerView grid = activity.findViewById(R.id.genreContainer).findViewById(R.id.recyclerView);
        // Scrolling to position 8 brings the "Drum & Bass" cell into the grid's children, so
        // AppHost.tap can find it.
        grid.scrollToPosition(8);
        AppHost.settle();

        assertTrue(AppHost.tap(grid, "Drum & Bass"));
        AppHost.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.genreContainer).getVisibility());
        // Only the 3 tracks whose genre is exactly Drum & Bass are listed.
        assertEquals(3, results().getAdapter().getItemCount());
        assertTrue(AppHost.show(results().getChildAt(0)).contains("Amen Cascade | 05:12"));
        assertTrue(AppHost.show(results().getChildAt(1)).contains("Jungle Pressure"));
    }

    @Test
    public void searchWithCatalogueUnreachableEndsEmptyWithDialogDismissed() throws Exception {
        // The catalogue is stopped before the activity starts, so every request fails. The
        // SpotsDialog is still created, but it must be dismissed, and the list must stay empty.
        Catalogue.stop();
        activity = AppHost.start();
        search("night");
        assertEquals(0, results().getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpotsDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
