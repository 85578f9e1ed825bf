/*
 * Runs the app's main screen. Three areas share one spot: the genre grid, the search results, and
 * one list that serves both playlists and downloads. show() keeps exactly one of them visible.
 * Button and tab taps fill or pick an area, and fragments and adapters call back through
 * MainListener to search a genre or to play a list. Playing stores the list and index in static
 * fields and then starts PlayerService with the start-foreground action. onCreate binds the static
 * player-bar views, so it must run before anything reads them.
 */
package com.valrodor.tubematemusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.DBHelper.DBHelper;
import com.valrodor.MyServices.PlayerService;
import com.valrodor.Utils.AdUtils;
import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;
import com.valrodor.adapters.PlaylistRecyclerAdapter;
import com.valrodor.adapters.SearchRecyclerAdapter;
import com.valrodor.fragments.GenreFragment;
import com.valrodor.fragments.SearchFragment;
import com.valrodor.observers.MainListener;

import java.util.ArrayList;

/**
 * The start: genre grid, search, playlists and downloads, and the player bar that PlayerService
 * drives through the static views below.
 */
public class MainActivity extends FragmentActivity implements MainListener, View.OnClickListener {
    // Any TAG other than SearchFragment.TAG gives the rows the downloads menu and local artwork.
    private static final String DOWNLOAD_TAG = "DOWNLOAD";

    /**
     * These fields are public and static, so they can be reached without an activity reference.
     * Each onCreate rebinds them to the newest activity's views.
     */
    public static SeekBar seekBar;
    public static ImageView btnRepeat, btnBack, btnPlay, btnNext, btnShuffle;
    public static TextView tvNameSong, tvDuration, tvCurDur;
    /**
     * Holds the queue being played and the position in it. playSong replaces both together. Before
     * any play, the queue is empty and the index is 0.
     */
    public static ArrayList<MusicItem> listSong = new ArrayList<>();
    public static int currentSongIndex = 0;

    /**
     * Kept so that both the search button and SearchGenre reuse the one fragment added in
     * onCreate.
     */
    private SearchFragment searchFragment;
    private DBHelper dbHelper;
    private EditText edSearch;
    private RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        seekBar = findViewById(R.id.seekBar);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnBack = findViewById(R.id.btnBack);
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnShuffle = findViewById(R.id.btnShuffle);
        tvNameSong = findViewById(R.id.tvNameSong);
        tvDuration = findViewById(R.id.tvDuration);
        tvCurDur = findViewById(R.id.tvCurDur);

        dbHelper = new DBHelper(this);
        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        // The list area is shared by playlists and downloads; only its adapter changes between
        // those two tabs.
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnSearch).setOnClickListener(this);
        findViewById(R.id.tabGenres).setOnClickListener(this);
        findViewById(R.id.tabPlaylists).setOnClickListener(this);
        findViewById(R.id.tabDownloads).setOnClickListener(this);

        // Both fragments are added now, so the search fragment's view exists before any Search.
        searchFragment = SearchFragment.newInstance("");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.genreContainer, GenreFragment.newInstance())
                .add(R.id.searchContainer, searchFragment)
                .commitNow();

        AdUtils.showFullScreenAd(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch:
                // Searches songs for the text in the field, then brings the results area forward.
                searchFragment.Search(Constants.SONG, edSearch.getText().toString());
                show(R.id.searchContainer);
                break;
            case R.id.tabGenres:
                show(R.id.genreContainer);
                break;
            case R.id.tabPlaylists:
                // Playlists are read from the database on every tap, so the new adapter shows
                // changes made since the last visit.
                listView.setAdapter(new PlaylistRecyclerAdapter(dbHelper.getAllPlaylist(), this));
                show(R.id.listView);
                break;
            case R.id.tabDownloads:
                // Downloads reuse the search row adapter under a tag other than the search one.
                // The rows are reloaded from the database each time.
                SearchRecyclerAdapter adapter = new SearchRecyclerAdapter(this, DOWNLOAD_TAG);
                adapter.addAllItems(dbHelper.getAllDownload());
                listView.setAdapter(adapter);
                show(R.id.listView);
                break;
        }
    }

    /**
     * Shows the area with the given id and sets the other two to GONE, so they take no layout
     * space. An id outside the three hides all of them.
     */
    private void show(int id) {
        for (int view : new int[]{R.id.genreContainer, R.id.searchContainer, R.id.listView}) {
            findViewById(view).setVisibility(view == id ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void playSong(ArrayList<MusicItem> items, int position) {
        // An empty list is ignored, so the current queue and the service are left as they were.
        if (items.isEmpty()) {
            return;
        }
        // The list is copied, so later changes to the caller's list do not alter the queue.
        // position must be a valid index into items; it is stored as given.
        listSong = new ArrayList<>(items);
        currentSongIndex = position;
        Intent intent = new Intent(this, PlayerService.class);
        // The service is started, not bound. Each later play sends the same start action again.
        intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        startService(intent);
    }

    @Override
    public void SearchGenre(String query) {
        // A genre tap searches by genre, in the same fragment as the text search.
        searchFragment.Search(Constants.GENRE, query);
        show(R.id.searchContainer);
    }
}
