/*
 * Fetches tracks from a web API, either as a free-text query or filtered by genre, and streams
 * them into a vertical list. onCreate reads the initial query from the arguments. onCreateView
 * creates the progress dialog, the layout manager and the adapter, and then starts the first
 * background search using the current type, which defaults to song. Search() replaces the results:
 * it cancels the running task, clears the adapter and starts a new task. Each SearchMusic task
 * builds the request URL, parses the JSON response with Gson and publishes the items one by one to
 * the main thread, where they are appended to the adapter; the dialog is shown before the request
 * and dismissed after it, and an I/O failure shows a toast.
 */
package com.valrodor.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.martsundy.music.tube.mp3.R;
import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;
import com.valrodor.adapters.SearchRecyclerAdapter;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Searches SoundCloud tracks by query or genre and lists the results.
 * Use the {@link SearchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchFragment extends Fragment {
    public static final String TAG = SearchFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the initial query in the argument bundle.
     */
    public static final String QUERY = "QUERY";


    /**
     * Starts empty, so a fragment created without arguments still runs its first search, with an
     * empty query.
     */
    private String querySearch = "";
    private int offset=0;
    /**
     * Only Constants.GENRE switches the request to a genre filter; any other value, including this
     * default, sends a free-text query.
     */
    private String type=Constants.SONG;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SearchRecyclerAdapter searchRecyclerAdapter;
    private LinearLayoutManager layoutManager;
    private SpotsDialog progressDialog;
    /**
     * Keeps the running task so that Search can cancel it before starting a replacement.
     */
    private AsyncTask<String, MusicItem, Void> searchMusic;

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with its constructor rather than
        // newInstance; in that case querySearch stays empty.
        if (getArguments() != null) {
            querySearch = getArguments().getString(QUERY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_search,container,false);
        // The dialog must exist before setupRecyclerView runs, because execute calls onPreExecute
        // synchronously on the main thread, and that method shows this dialog.
        progressDialog = new SpotsDialog(getActivity(), R.style.Custom);
        //setup recyclerview
        recyclerView=view.findViewById(R.id.recyclerView);
        setupRecyclerView(recyclerView);

        return view;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        searchRecyclerAdapter=new SearchRecyclerAdapter(getActivity(),TAG );
        // The adapter is assigned before the task starts, so onProgressUpdate always has an
        // adapter to add items to.
        searchMusic = new SearchMusic().execute(type, querySearch);

        recyclerView.setAdapter(searchRecyclerAdapter);
    }
    /**
     * Must only be called after onCreateView, because searchRecyclerAdapter is created there. Old
     * results are cleared, and the search still running is cancelled, before the new search adds
     * its items.
     */
    public void Search(String type,String querySearch){

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog is left
        // to the new task, which shows it again and dismisses it when it finishes.
        searchMusic.cancel(true);
        // Updates already queued by the old task still reach onProgressUpdate, but its isCancelled
        // check keeps them out of this cleared list.
        searchRecyclerAdapter.removeAll();
        this.type=type;
        this.querySearch=querySearch;
        // AsyncTask.execute must be called on the main thread, so callers of Search must be on it
        // as well.
        searchMusic = new SearchMusic().execute(type,querySearch);
    }
    private class SearchMusic extends AsyncTask<String, MusicItem, Void> {
        /**
         * Set only on the IOException path in the background thread and read in onPostExecute;
         * AsyncTask makes the write visible to the main thread.
         */
        boolean failed;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            Log.e("start excute", "start");
        }

        protected Void doInBackground(String... params) {
            // fetch data

            String type=params[0];
            String query = params[1];
            String content_url = null;

            try {
                // The query is URL-encoded so that characters such as & stay inside one parameter;
                // for example, "Drum & Bass" becomes "Drum+%26+Bass".
                if (type.equalsIgnoreCase(Constants.GENRE))
                    content_url=Constants.API_URL+"/tracks?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&genres="+ URLEncoder.encode(query,"UTF-8")+"&limit=200&order=hotness";
                else
                    content_url=Constants.API_URL+"/tracks?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&q="+ URLEncoder.encode(query,"UTF-8")+"&limit=200&order=hotness";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {


                URL url = new URL( content_url );
                InputStreamReader inputStreamReader = new InputStreamReader(url.openStream());


                // Expects the response body to be a JSON array, with each element mapped onto
                // MusicItem's fields.
                MusicItem[] result = new Gson().fromJson(inputStreamReader,MusicItem[].class);
                inputStreamReader.close();

                Log.e("offset ",offset+"");

                // publishProgress posts each item separately, so the list grows as items are
                // delivered rather than all at once.
                for (int i=0;i<result.length;i++){
                    // add music to search results
                    result[i].reset();
                    publishProgress(result[i]);
                    Log.e("item "+i, result[i].toString());
                }


            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.e("error excute",e.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("error excute",e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("error excute",e.toString());
                // MalformedURLException and UnsupportedEncodingException are subclasses of
                // IOException and are caught above, so only other I/O errors set the flag and lead
                // to the failure toast.
                failed = true;
            }


            // The caught errors above still end here, so onPostExecute runs and dismisses the
            // dialog, leaving the list empty; a failed request also says so.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the dialog that was shown in onPreExecute.
            progressDialog.dismiss();
            if (failed)
                Toast.makeText(recyclerView.getContext(), "Search failed!", Toast.LENGTH_SHORT).show();
            Log.e("end excute", "end");
        }

        @Override
        protected void onProgressUpdate(MusicItem... values) {
            super.onProgressUpdate(values);

            // update recycler adapter, unless a newer search has cancelled this one
            if (!isCancelled())
                searchRecyclerAdapter.addItem(values[0]);
        }
    }
}
