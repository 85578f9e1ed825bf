/*
 * Builds a fixed list of 24 genre tiles, each pairing a display label with a drawable, and shows
 * them in a three-column RecyclerView grid when the fragment's view is created. onCreateView
 * inflates the layout, gets the list from initGenreItems and hands it to GenreRecyclerAdapter
 * along with the host activity. The fragment keeps the list, adapter and layout manager in fields,
 * and it clears its listener reference when it is detached. A nested interface declares a single
 * callback that carries a Uri.
 */
package com.valrodor.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.martsundy.music.tube.mp3.R;
import com.valrodor.adapters.GenreItem;
import com.valrodor.adapters.GenreRecyclerAdapter;

import java.util.ArrayList;

/**
 * Shows the available music genres in a three-column grid.
 * Use the {@link GenreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GenreFragment extends Fragment {
    /**
     * Set to null in onDetach so the fragment does not keep a reference to its host after
     * detaching.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GenreRecyclerAdapter recyclerAdapter;

    /**
     * Puts no argument bundle on the fragment, because everything it shows is built in
     * onCreateView.
     */
    public static GenreFragment newInstance() {
        GenreFragment fragment = new GenreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view two parents.
        View rootView=inflater.inflate(R.layout.fragment_genre, container, false);

        //setup genre recyclerview
        recyclerView=rootView.findViewById(R.id.recyclerView);
        // The genre list is rebuilt every time the view is created, so the drawables are loaded
        // again when the fragment returns from the back stack.
        recyclerAdapter=new GenreRecyclerAdapter(initGenreItems(),getActivity());
        // With 3 columns, the 24 genre items fill exactly 8 rows.
        layoutManager=new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);


        return rootView;
    }

    /**
     * Needs the fragment to be attached, because every entry calls getContext(); calling it from
     * onCreateView meets that rule. The list order is the display order, with Rock first and the
     * rest alphabetical.
     */
    private ArrayList<GenreItem> initGenreItems() {
        ArrayList<GenreItem> genreItems=new ArrayList<>();
        genreItems.add(new GenreItem("Rock", ContextCompat.getDrawable(getContext(),R.drawable.rock)));
        genreItems.add(new GenreItem("Ambient", ContextCompat.getDrawable(getContext(),R.drawable.ambient)));
        genreItems.add(new GenreItem("Classical", ContextCompat.getDrawable(getContext(),R.drawable.classical)));
        genreItems.add(new GenreItem("Country", ContextCompat.getDrawable(getContext(),R.drawable.country)));
        genreItems.add(new GenreItem("Dance & EDM", ContextCompat.getDrawable(getContext(),R.drawable.danceedm)));
        genreItems.add(new GenreItem("Dancehall", ContextCompat.getDrawable(getContext(),R.drawable.dancehall)));
        genreItems.add(new GenreItem("Deep House", ContextCompat.getDrawable(getContext(),R.drawable.deephouse)));
        genreItems.add(new GenreItem("Disco", ContextCompat.getDrawable(getContext(),R.drawable.disco)));
        genreItems.add(new GenreItem("Drum & Bass", ContextCompat.getDrawable(getContext(),R.drawable.drumbass)));
        genreItems.add(new GenreItem("Dubstep", ContextCompat.getDrawable(getContext(),R.drawable.dubstep)));
        genreItems.add(new GenreItem("House", ContextCompat.getDrawable(getContext(),R.drawable.house)));
        genreItems.add(new GenreItem("Indie", ContextCompat.getDrawable(getContext(),R.drawable.indie)));
        genreItems.add(new GenreItem("Jazz & Blue", ContextCompat.getDrawable(getContext(),R.drawable.jazzblue)));
        genreItems.add(new GenreItem("Latin", ContextCompat.getDrawable(getContext(),R.drawable.latin)));
        genreItems.add(new GenreItem("Metal", ContextCompat.getDrawable(getContext(),R.drawable.metal)));
        genreItems.add(new GenreItem("Piano", ContextCompat.getDrawable(getContext(),R.drawable.piano)));
        genreItems.add(new GenreItem("Pop", ContextCompat.getDrawable(getContext(),R.drawable.pop)));
        genreItems.add(new GenreItem("R&B Soul", ContextCompat.getDrawable(getContext(),R.drawable.rbsoul)));
        genreItems.add(new GenreItem("Reggae", ContextCompat.getDrawable(getContext(),R.drawable.reagge)));
        genreItems.add(new GenreItem("Reggaeton", ContextCompat.getDrawable(getContext(),R.drawable.reaggeton)));
        genreItems.add(new GenreItem("Techno", ContextCompat.getDrawable(getContext(),R.drawable.techno)));
        genreItems.add(new GenreItem("Trance", ContextCompat.getDrawable(getContext(),R.drawable.trance)));
        genreItems.add(new GenreItem("Trap", ContextCompat.getDrawable(getContext(),R.drawable.trap)));
        genreItems.add(new GenreItem("Triphop", ContextCompat.getDrawable(getContext(),R.drawable.triphop)));

        return genreItems;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * A host activity can implement this to receive a Uri from the fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
