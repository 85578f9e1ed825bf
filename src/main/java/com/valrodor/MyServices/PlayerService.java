/*
 * Plays the songs held in MainActivity's static list through a MediaPlayer and keeps
 * MainActivity's static controls and a foreground notification in step with playback.
 * MainActivity.listSong, currentSongIndex and its views are shared state: the service reads and
 * changes them directly. A STARTFOREGROUND_ACTION intent must come first, because it wires the
 * on-screen controls to this service and starts the current song. After that, previous,
 * play/pause, next and stop requests arrive either as button clicks or as intents from the
 * notification. Track changes all go through playSong, which prepares the stream asynchronously,
 * and onPrepared then starts playback.
 */
package com.valrodor.MyServices;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.Utils.Constants;
import com.valrodor.tubematemusic.MainActivity;

import java.io.IOException;
import java.util.Random;

/**
 * The service registers itself as the listener for MediaPlayer events, button clicks and seek bar
 * touches, so all of these callbacks land here.
 */
public class PlayerService extends Service
		implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * isShuffle and isRepeat are never both true: turning on either one in onClick turns the other
	 * off.
	 */
	private boolean isShuffle = false;
	private boolean isRepeat = false;
	/**
	 * A new Handler is created on each call to updateProgressBar.
	 */
	private Handler handler;
	private MediaPlayer mediaPlayer;
	Notification status;

	private final String LOG_TAG = "NotificationService";

	public PlayerService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}

	/**
	 * MainActivity's static views must already exist when this is called from onStartCommand, or
	 * these calls fail.
	 */
	private void initUI() {
		MainActivity.seekBar.setOnSeekBarChangeListener(this);
		MainActivity.btnRepeat.setOnClickListener(this);
		MainActivity.btnBack.setOnClickListener(this);
		MainActivity.btnPlay.setOnClickListener(this);
		MainActivity.btnNext.setOnClickListener(this);
		MainActivity.btnShuffle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRepeat:
			if (isRepeat) {
				MainActivity.btnRepeat.setImageResource(R.drawable.repeatoff);
				isRepeat = false;

				Toast.makeText(getApplicationContext(), "Repeat is OFF",
						Toast.LENGTH_SHORT).show();
			} else {
				MainActivity.btnRepeat.setImageResource(R.drawable.repeatwhite);
				isRepeat = true;
				Toast.makeText(getApplicationContext(), "Repeat is ON",
						Toast.LENGTH_SHORT).show();
				// Repeat and shuffle are mutually exclusive, so turning repeat on also turns
				// shuffle off and resets its icon.
				isShuffle = false;
				MainActivity.btnShuffle.setImageResource(R.drawable.shuffleoff);
			}

			break;
		case R.id.btnBack:
			PlayBack();

			break;
		case R.id.btnPlay:

			OnPlay();

			break;
		case R.id.btnNext:
			PlayNext();

			break;
		case R.id.btnShuffle:
			if (isShuffle) {
				MainActivity.btnShuffle.setImageResource(R.drawable.shuffleoff);
				isShuffle = false;
				Toast.makeText(getApplicationContext(), "Shuffle is OFF",
						Toast.LENGTH_SHORT).show();
			} else {
				// make shuffle to true
				MainActivity.btnShuffle.setImageResource(R.drawable.shufflewhite);
				isShuffle = true;
				Toast.makeText(getApplicationContext(), "Shuffle is ON",
						Toast.LENGTH_SHORT).show();
				// make repeat to false
				isRepeat = false;
				MainActivity.btnRepeat.setImageResource(R.drawable.repeatoff);
			}

			break;
		}
	}

	public void PlayBack() {

		// With repeat on, "back" restarts the current song instead of moving.
		if (isRepeat) {
			playSong(MainActivity.currentSongIndex);
		} else {
			// check if previous song is there
			if (MainActivity.currentSongIndex > 0) {
				// The pre-decrement stores the new index in MainActivity before it is played.
				playSong(--MainActivity.currentSongIndex);

			} else {
				// play last song

				MainActivity.currentSongIndex = MainActivity.listSong.size() - 1;
				// Wraps from the first song to the last, for example from index 0 to index 4 when
				// there are 5 songs.
				playSong(MainActivity.currentSongIndex);

			}
			showNotification();
		}
	}

	public void PlayNext() {
		if (isRepeat) {
			playSong(MainActivity.currentSongIndex);

		} else if (isShuffle) {
			// shuffle is on - play a random song
			Random rand = new Random();
			int tmp;
			do {
				// The loop redraws while it lands on the current song. For example, with 3 songs
				// and current index 1, a draw of 1 is rejected and a draw of 2 is accepted. With
				// one song the condition is false, so index 0 is kept.
				tmp = rand.nextInt(MainActivity.listSong.size());
			} while (tmp == MainActivity.currentSongIndex && MainActivity.listSong.size() > 1);
			MainActivity.currentSongIndex = tmp;
			playSong(MainActivity.currentSongIndex);

		} else {
			// check if next song is there or not
			if (MainActivity.currentSongIndex < (MainActivity.listSong.size() - 1)) {
				// Advances and stores the index; after the last song, playback wraps to index 0.
				playSong(++MainActivity.currentSongIndex);

			} else {
				// play first song
				MainActivity.currentSongIndex = 0;
				playSong(MainActivity.currentSongIndex);

			}
		}
		showNotification();
	}

	public void OnPlay() {
		// Acts as a toggle: it pauses if playing, otherwise it resumes, and the button icon is
		// updated to match.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// Changing button image to play button
			MainActivity.btnPlay.setImageResource(R.drawable.playwhite);

		} else {
			mediaPlayer.start();
			MainActivity.btnPlay.setImageResource(R.drawable.pausewhite);

		}
		showNotification();
	}

	public void playSong(int songIndex) {
		// reset returns a player that has already played to its idle state, which setDataSource
		// requires.
		mediaPlayer.reset();
		try {
			String streamUrl =  MainActivity.listSong.get(songIndex).stream_url;
			mediaPlayer.setDataSource(streamUrl);
			// prepareAsync returns at once; playback only starts in onPrepared, once the stream is
			// ready.
			mediaPlayer.prepareAsync();
			// Changing the Song Title to current song title
			MainActivity.tvNameSong.setText(MainActivity.listSong
					.get(songIndex).title);

			MainActivity.tvDuration.setText(Constants.getDuration(MainActivity.listSong
					.get(songIndex).duration));
			// The pause icon is shown before the audio actually starts, because preparation is
			// still running.
			MainActivity.btnPlay.setImageResource(R.drawable.pausewhite);
			// set Progress bar values
			MainActivity.seekBar.setProgress(0);
			MainActivity.seekBar
					.setMax(MainActivity.listSong.get(songIndex).duration);
			updateProgressBar();
			showNotification();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Song can not be played!", Toast.LENGTH_SHORT).show();
		}

	}

	private void updateProgressBar() {
		handler = new Handler();
		handler.postDelayed(updateTimeTask, 100);
	}

	private Runnable updateTimeTask = new Runnable() {

		@Override
		public void run() {
			try {
				// getCurrentPosition is in milliseconds; the seek bar and the time label work in
				// whole seconds, for example 75400 ms becomes 75.
				int curDur = mediaPlayer.getCurrentPosition() / 1000;

				MainActivity.seekBar.setProgress(curDur);

				MainActivity.tvCurDur.setText(Constants.getDuration(curDur));

				// The task reposts itself every 100 ms. An IllegalStateException skips the repost
				// and ends these updates.
				handler.postDelayed(this, 100);
			} catch (IllegalStateException e) {
				Log.e("error:", e.toString());
			}

		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Called once preparation started by playSong completes; the notification is rebuilt so
		// its button shows the pause icon.
		mp.start();
		showNotification();

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// The same next-song rules as PlayNext are applied automatically when a track ends.
		if (isRepeat) {
			playSong(MainActivity.currentSongIndex);
		} else if (isShuffle) {
			Random rand = new Random();
			int tmp;
			do {
				tmp = rand.nextInt(MainActivity.listSong.size());
			} while (tmp == MainActivity.currentSongIndex && MainActivity.listSong.size() > 1);
			MainActivity.currentSongIndex = tmp;

			playSong(MainActivity.currentSongIndex);
		} else {
			if (MainActivity.currentSongIndex < (MainActivity.listSong.size() - 1)) {
				playSong(++MainActivity.currentSongIndex);
			} else {
				MainActivity.currentSongIndex = 0;
				playSong(MainActivity.currentSongIndex);
			}
		}
		showNotification();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the seek bar's seconds back to milliseconds, for example progress 75 seeks to
		// 75000 ms.
		mediaPlayer.seekTo(seekBar.getProgress() * 1000);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The service does not support binding; it is driven only by start intents and the shared
		// static views.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart after the system killed the service passes no intent: nothing to do.
		if (intent == null)
			return START_STICKY;
		// An intent without an action throws here.
		if (intent.getAction().equals(
				Constants.ACTION.STARTFOREGROUND_ACTION)) {
			Log.i(LOG_TAG, "start service");
			initUI();
			// Starts whichever song MainActivity's currentSongIndex points to.
			playSong(MainActivity.currentSongIndex);

		} else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {
			Log.i(LOG_TAG, "Clicked Previous");
			PlayBack();

		} else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
			Log.i(LOG_TAG, "Clicked Play");
			OnPlay();

		} else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
			Log.i(LOG_TAG, "Clicked Next");
			PlayNext();

		} else if (intent.getAction().equals(
				Constants.ACTION.STOPFOREGROUND_ACTION)) {
			Log.i(LOG_TAG, "Received Stop Foreground Intent");
			// Removes the notification and stops the service, which runs onDestroy.
			stopForeground(true);
			stopSelf();
		}

		return START_STICKY;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification() {

		RemoteViews bigViews = new RemoteViews(getPackageName(),
				R.layout.status_bar);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// All the PendingIntents use request code 0. They stay distinct because each Intent has a
		// different action or target.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Intent previousIntent = new Intent(this, PlayerService.class);
		previousIntent.setAction(Constants.ACTION.PREV_ACTION);
		PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
				previousIntent, 0);

		Intent playIntent = new Intent(this, PlayerService.class);
		playIntent.setAction(Constants.ACTION.PLAY_ACTION);
		PendingIntent pplayIntent = PendingIntent
				.getService(this, 0, playIntent, 0);

		Intent nextIntent = new Intent(this, PlayerService.class);
		nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
		PendingIntent pnextIntent = PendingIntent
				.getService(this, 0, nextIntent, 0);

		Intent closeIntent = new Intent(this, PlayerService.class);
		closeIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
		PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
				closeIntent, 0);

		bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
		bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
		bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
		bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
		// The play button's icon reflects the player state at the moment the notification is
		// built.
		if (mediaPlayer.isPlaying()) {
			bigViews.setImageViewResource(R.id.status_bar_play,R.drawable.pausewhite);

		} else {
			bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.playwhite);
		}


		// Requires currentSongIndex to be a valid position in listSong.
		bigViews.setTextViewText(R.id.status_bar_track_name,
				MainActivity.listSong.get(MainActivity.currentSongIndex).title);

		status = new Notification.Builder(this).build();

		status.bigContentView = bigViews;

		// FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
		status.flags = Notification.FLAG_ONGOING_EVENT;

		status.icon = R.drawable.music512;

		status.contentIntent = pendingIntent;

		// The fixed id makes each call replace the same notification.
		startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, status);

	}

	@Override
	public void onDestroy() {

		Log.d("Player Service", "Player Service Stopped");
		// Pending progress updates are cancelled before the player is stopped and released.
		if (handler != null)
			handler.removeCallbacks(updateTimeTask);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
		}

		super.onDestroy();
	}

}
