/*
 * Hosts the app without a device. start() configures Robolectric shadows and launches
 * MainActivity. settle() pumps the background executor, the main looper and started services until
 * none of them has more work. tap, more, seek, notification and show let callers act on the screen
 * and read it as text. The run test reads commands from standard input, acts on the current
 * screen, settles, and prints the screen, any open menu, the notification, and new toasts and ad
 * logs. start() resets shared static state, so it must come first, and settle() follows each
 * action so its effects are visible.
 */
package com.valrodor.tubematemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrodor.MyServices.PlayerService;
import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's Android host here: MainActivity under Robolectric, driven from the terminal. It plays
 * the device's part: it runs the services that the app starts, plays any media it is handed, runs
 * AsyncTasks on one background thread and waits for them, and has external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * One worker runs AsyncTask bodies in submission order. pending counts tasks submitted but not
     * yet finished, and settle() polls it.
     */
    private static final ExecutorService thread = Executors.newSingleThreadExecutor();
    private static final AtomicInteger pending = new AtomicInteger();
    /**
     * The count is raised before the task is handed off, so settle() cannot see zero between
     * hand-off and start. The finally block lowers it even when the task throws.
     */
    private static final Executor background = task -> {
        pending.incrementAndGet();
        thread.execute(() -> {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    };
    /**
     * Holds the running PlayerService, or null when none is running. start() resets it, and
     * settle() clears it when the service stops itself.
     */
    public static ServiceController<PlayerService> player;
    /**
     * startId grows across every startCommand, so each delivered intent gets a new id. toastsShown
     * and adsShown record how many toasts and ad log lines print() has already written.
     */
    private static int startId, toastsShown, adsShown;

    /**
     * Runs this class's single test outside a build tool, prints each failure's trace, and exits
     * with 0 on success or 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Opens MainActivity as the launcher would, and waits until it is still. */
    public static MainActivity start() {
        // Pausing the choreographer means frames run only as looper time advances, so settle() and
        // seek() step them explicitly.
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Each media source gets the duration of the queued song whose stream URL matches it, in
        // milliseconds: a 176-second item yields 176000. Any other source gets 60000, one minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (MusicItem item : MainActivity.listSong) {
                if (DataSource.toDataSource(item.stream_url).equals(source)) {
                    return new ShadowMediaPlayer.MediaInfo(item.duration * 1000, 0);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        // Makes the parent directories of Constants.FOLDER so that downloads have somewhere to be
        // written.
        new File(Constants.FOLDER).getParentFile().mkdirs();
        // These fields are static, so state left by an earlier test in the same JVM is cleared
        // here.
        player = null;
        toastsShown = 0;
        adsShown = 0;
        // setup() drives create, start, resume and visible in turn, as a launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Waits for the background thread, then lets two frames pass on the main thread (the first
     * lifts the layout barrier that holds back posted results, the second lays out what they
     * changed), and runs the started services, then settles again for what they posted.
     */
    public static void settle() {
        boolean started;
        // The loop repeats until a pass finds no pending task and starts no service. Each stage
        // can feed the others: a service may post to the looper, and a looper message may submit a
        // task.
        do {
            started = false;
            // Waits in 5 ms steps. An interrupt abandons settling at once.
            while (pending.get() > 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            Intent intent;
            // Delivers every intent passed to startService since the last pass, and creates the
            // service on the first one.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (player == null) {
                    player = Robolectric.buildService(PlayerService.class, intent).create();
                }
                // Each delivery gets the next startId, with flags set to 0.
                player.withIntent(intent).startCommand(0, ++startId);
                started = true;
                // A service that called stopSelf is destroyed and dropped, so the next start
                // builds a fresh one.
                if (shadowOf(player.get()).isStoppedBySelf()) {
                    player.destroy();
                    player = null;
                }
            }
        } while (pending.get() > 0 || started);
    }

    /** What is on top: the latest dialog while it shows, else the activity. */
    public static View screen(MainActivity activity) {
        // Falls back to the activity's content when no dialog was shown or the latest one has been
        // dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content);
    }

    /** The player's notification as it would show, or null. */
    public static View notification() {
        Notification status = player == null ? null : shadowOf(player.get()).getLastForegroundNotification();
        if (status == null) {
            return null;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Inflates the expanded remote view into a spare parent, so its views can be searched and
        // tapped like any others.
        return status.bigContentView.apply(app, new FrameLayout(app));
    }

    /** Taps the open popup menu's item, or the view showing text (or with that id), as a finger. */
    public static boolean tap(View root, String text) {
        // An open popup menu takes priority. Its items are matched by title, ignoring case, and
        // the menu is dismissed before its listener runs.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                MenuItem item = menu.getMenu().getItem(i);
                if (item.getTitle().toString().equalsIgnoreCase(text)) {
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                    return true;
                }
            }
        }
        // Otherwise the search climbs from the matched view to the first clickable ancestor. An
        // item inside an AdapterView is clicked through the list instead, with its position and
        // id. If the root is reached without either, it returns false.
        View view = find(root, text);
        while (view != null) {
            if (view.isClickable()) {
                view.performClick();
                return true;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

    /** The row menu ("more") of the list row that shows text. */
    public static boolean more(View root, String text) {
        // Climbs to the direct child of a RecyclerView that contains the text, then looks inside
        // that row by id, first lnMore and then btnMore.
        View row = find(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        View more = row == null ? null : find(row, "lnMore", "btnMore");
        return more != null && more.performClick();
    }

    /**
     * Moves the seek bar to progress as a finger: it rests on the bar for two frames, then moves
     * it and lifts. False while nothing listens to the bar.
     */
    public static boolean seek(View root, int progress) {
        SeekBar bar = (SeekBar) find(root, "seekBar");
        SeekBar.OnSeekBarChangeListener finger = shadowOf(bar).getOnSeekBarChangeListener();
        if (finger == null) {
            return false;
        }
        // setProgress reports the change to the listener as not from the user, between the start
        // and stop tracking calls.
        finger.onStartTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay().multipliedBy(2));
        bar.setProgress(progress);
        finger.onStopTrackingTouch(bar);
        return true;
    }

    /**
     * Tries the text first and then the fallback; both searches skip hidden subtrees.
     */
    private static View find(View root, String text, String otherwise) {
        View found = find(root, text);
        return found != null ? found : find(root, otherwise);
    }

    /**
     * Searches depth-first, checking each view before its children, and returns the first match. A
     * match is a TextView whose text equals text ignoring case, or any view whose id's entry name
     * does. A view that is not VISIBLE hides its whole subtree.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)
                || view.getId() > 0 && text.equalsIgnoreCase(entryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns an empty name instead of throwing for ids the resources cannot resolve, such as
     * generated ones.
     */
    private static String entryName(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible views as text: rows and horizontal bars on one line, images by name. */
    public static String show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The order matters: EditText and CompoundButton are both TextViews, so they must be
        // checked before the plain text case.
        if (view instanceof EditText) {
            return "[" + ((EditText) view).getText() + "]";
        }
        if (view instanceof CompoundButton) {
            return (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText();
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof SeekBar) {
            return "<" + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + ">";
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // An image prints the resource entry it was made from, such as (pausewhite). A
            // drawable with no resource id prints (image), and no drawable prints nothing.
            int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            return id > 0 ? "(" + entryName(id) + ")" : drawable == null ? "" : "(image)";
        }
        if (!(view instanceof ViewGroup)) {
            return "";
        }
        ViewGroup group = (ViewGroup) view;
        // Children of lists and of horizontal LinearLayouts are joined with " | " on one line,
        // with nested line breaks flattened the same way. Other groups put each child on its own
        // line. So a grid cell holding an icon and a label gives "(rock) | Rock".
        boolean row = group.getParent() instanceof RecyclerView || group.getParent() instanceof AdapterView
                || group instanceof LinearLayout && ((LinearLayout) group).getOrientation() == LinearLayout.HORIZONTAL;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            String part = show(group.getChildAt(i));
            if (!part.isEmpty()) {
                out.append(out.length() == 0 ? "" : row ? " | " : "\n").append(row ? part.replace("\n", " | ") : part);
            }
        }
        return out.toString();
    }

    /**
     * Prints the screen, then only what is new: the toast count and the ad log size are compared
     * with the counters, so each item prints once.
     */
    private static void print(MainActivity activity) {
        System.out.println("----------------------------------------");
        System.out.println(show(screen(activity)));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                System.out.println("  menu: " + menu.getMenu().getItem(i).getTitle());
            }
        }
        View status = notification();
        if (status != null) {
            System.out.println("notification: " + show(status));
        }
        // If several toasts appeared since the last print, only the latest text is printed, but
        // the counter moves past all of them.
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        for (; adsShown < ads.size(); adsShown++) {
            System.out.println("ad: " + ads.get(adsShown).msg);
        }
    }

    @Test
    public void run() throws Exception {
        MainActivity activity = start();
        print(activity);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        System.out.println("> type TEXT | tap TEXT-OR-ID | more ROW-TEXT | scroll [up] | seek SECONDS | notify prev|play|next|collapse | wait SECONDS | quit");
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            // Splits the line into a command and one argument that keeps its inner spaces, so "tap
            // Summer Night Drive" passes the whole title.
            String[] command = line.trim().split(" ", 2);
            String arg = command.length > 1 ? command[1] : "";
            View root = screen(activity);
            boolean done = true;
            switch (command[0]) {
                case "type":
                    // Types into the main search field, or into the playlist-name field of a
                    // dialog on top.
                    View field = find(root, "edSearch", "edNameList");
                    ((EditText) field).setText(arg);
                    break;
                case "tap":
                    done = tap(root, arg);
                    break;
                case "more":
                    done = more(root, arg);
                    break;
                case "notify":
                    View status = notification();
                    // Notification buttons are found by the ids status_bar_prev, status_bar_play,
                    // status_bar_next and status_bar_collapse.
                    done = status != null && tap(status, "status_bar_" + arg);
                    break;
                case "scroll":
                    View list = find(root, "recyclerView", "listView");
                    done = list != null;
                    if (done) {
                        // Scrolls down by one list height, or up by one with "up".
                        list.scrollBy(0, arg.equals("up") ? -list.getHeight() : list.getHeight());
                    }
                    break;
                case "seek":
                    done = seek(root, Integer.parseInt(arg));
                    break;
                case "wait":
                    // Real time as well, in steps: Picasso loads artwork on its own threads.
                    for (long step = 0; step < Long.parseLong(arg) * 10; step++) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    break;
                default:
                    done = false;
            }
            // Settles after every command, including unknown ones, before printing.
            settle();
            if (!done) {
                System.out.println("nothing to do for: " + line);
            }
            print(activity);
        }
    }
}
