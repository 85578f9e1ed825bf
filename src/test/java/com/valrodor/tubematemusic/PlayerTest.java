/*
 * Drives PlayerService through the player bar, its notification and simulated time. play() queues
 * three songs of 100, 200 and 300 seconds and starts the one at the given index. pass() advances
 * the main looper by whole seconds and settles, so completions and progress updates fire. The
 * checks read the static player-bar views and the resources their images came from.
 */
package com.valrodor.tubematemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.MyServices.PlayerService;
import com.valrodor.adapters.MusicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity activity;

    private void play(int index) {
        ArrayList<MusicItem> list = new ArrayList<>();
        String[] titles = {"One", "Two", "Three"};
        for (int i = 0; i < titles.length; i++) {
            MusicItem item = new MusicItem();
            item.title = titles[i];
            // Gives durations of 100, 200 and 300 seconds, which the host reports as 100000,
            // 200000 and 300000 ms.
            item.duration = 100 * (i + 1);
            item.stream_url = "http://127.0.0.1/stream/" + i;
            list.add(item);
        }
        activity = AppHost.start();
        activity.playSong(list, index);
        AppHost.settle();
    }

    private static String playing() {
        return MainActivity.tvNameSong.getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        AppHost.settle();
    }

    private static void notify(String control) {
        assertTrue(AppHost.tap(AppHost.notification(), "status_bar_" + control));
        AppHost.settle();
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.settle();
    }

    @Test
    public void tappedTrackPlaysWithItsNotification() throws Exception {
        Catalogue.start();
        activity = AppHost.start();
        ((EditText) activity.findViewById(R.id.edSearch)).setText("night");
        tap(activity.findViewById(R.id.btnSearch));
        assertTrue(AppHost.tap(activity.findViewById(R.id.searchContainer), "Summer Night Drive"));
        AppHost.settle();

        assertEquals("Summer Night Drive", playing());
        // 176 seconds shows as 02:56 and becomes the seek bar's maximum, so progress counts
        // seconds.
        assertEquals("02:56", MainActivity.tvDuration.getText().toString());
        assertEquals(176, MainActivity.seekBar.getMax());
        assertEquals(R.drawable.pausewhite, image(MainActivity.btnPlay));
        assertEquals("Summer Night Drive | (backwhite) | (pausewhite) | (nextwhite) | (close)",
                AppHost.show(AppHost.notification()));
        for (String control : new String[]{"prev", "play", "next", "collapse"}) {
            assertTrue(AppHost.notification().findViewById(activity.getResources()
                    .getIdentifier("status_bar_" + control, "id", activity.getPackageName())).hasOnClickListeners());
        }
        // Two seconds of looper time move both the position label and the seek bar to 2.
        pass(2);
        assertEquals("00:02", MainActivity.tvCurDur.getText().toString());
        assertEquals(2, MainActivity.seekBar.getProgress());
    }

    @Test
    public void controlsWrapToggleAndSeek() {
        play(0);
        // Back from the first song wraps to the last, and Next from the last wraps to the first.
        tap(MainActivity.btnBack);
        assertEquals("Three", playing());
        tap(MainActivity.btnNext);
        assertEquals("One", playing());
        tap(MainActivity.btnNext);
        assertEquals("Two", playing());

        // With repeat on, Next and Back keep the current song.
        tap(MainActivity.btnRepeat);
        assertEquals("Repeat is ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.repeatwhite, image(MainActivity.btnRepeat));
        tap(MainActivity.btnNext);
        tap(MainActivity.btnBack);
        assertEquals("Two", playing());

        tap(MainActivity.btnShuffle);
        assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.shufflewhite, image(MainActivity.btnShuffle));
        // Turning shuffle on turns repeat off, and turning repeat on turns shuffle off, so the two
        // never hold together.
        assertEquals(R.drawable.repeatoff, image(MainActivity.btnRepeat));
        tap(MainActivity.btnNext);
        // With shuffle on, Next must land on a song other than the current one.
        assertNotEquals("Two", playing());
        tap(MainActivity.btnRepeat);
        assertEquals(R.drawable.shuffleoff, image(MainActivity.btnShuffle));

        tap(MainActivity.btnPlay);
        assertEquals(R.drawable.playwhite, image(MainActivity.btnPlay));
        tap(MainActivity.btnPlay);
        assertEquals(R.drawable.pausewhite, image(MainActivity.btnPlay));

        // Seeks to 30 seconds; after 200 ms the position label reads 00:30.
        assertTrue(AppHost.seek(activity.findViewById(android.R.id.content), 30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:30", MainActivity.tvCurDur.getText().toString());
    }

    @Test
    public void completionPlaysNextSameOrAnother() {
        play(0);
        // 101 seconds run past the 100-second first song, so completion moves to Two. With repeat
        // on, 201 seconds finish Two and restart it. With shuffle on, another song follows.
        pass(101);
        assertEquals("Two", playing());
        tap(MainActivity.btnRepeat);
        pass(201);
        assertEquals("Two", playing());
        tap(MainActivity.btnShuffle);
        pass(201);
        assertNotEquals("Two", playing());
    }

    @Test
    public void notificationControlsReachTheService() {
        play(1);
        notify("next");
        assertEquals("Three", playing());
        notify("prev");
        assertEquals("Two", playing());
        notify("play");
        assertEquals(R.drawable.playwhite, image(MainActivity.btnPlay));
        assertTrue(AppHost.show(AppHost.notification()).contains("(playwhite)"));
        // Collapse makes the service stop itself, which the host then destroys and clears.
        notify("collapse");
        assertNull(AppHost.player);
    }

    @Test
    public void stickyRestartWithoutAnIntentKeepsRunning() {
        // A sticky restart delivers a null intent; onStartCommand must accept it and ask to stay
        // sticky.
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
