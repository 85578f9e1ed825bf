/*
 * Checks the first screen after launch. The genre grid has 24 cells in three columns, each showing
 * an icon and a label. Each static player-bar field is the very view found in the activity. At
 * least one line has been logged under the Ads tag.
 */
package com.valrodor.tubematemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.martsundy.music.tube.mp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void opensWithGenreGridPlayerBarAndAd() {
        MainActivity activity = AppHost.start();

        RecyclerView grid = activity.findViewById(R.id.genreContainer).findViewById(R.id.recyclerView);
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("(rock) | Rock", AppHost.show(grid.getChildAt(0)));
        // With three columns, position 5 is the third cell of the second row.
        assertEquals("(dancehall) | Dancehall", AppHost.show(grid.getChildAt(5)));

        int[] ids = {R.id.seekBar, R.id.btnRepeat, R.id.btnBack, R.id.btnPlay, R.id.btnNext,
                R.id.btnShuffle, R.id.tvNameSong, R.id.tvDuration, R.id.tvCurDur};
        View[] statics = {MainActivity.seekBar, MainActivity.btnRepeat, MainActivity.btnBack, MainActivity.btnPlay,
                MainActivity.btnNext, MainActivity.btnShuffle, MainActivity.tvNameSong, MainActivity.tvDuration,
                MainActivity.tvCurDur};
        for (int i = 0; i < ids.length; i++) {
            // assertSame checks identity, so a view kept from an earlier activity would fail here.
            assertSame(activity.findViewById(ids[i]), statics[i]);
        }
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
    }
}
