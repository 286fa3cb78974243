/*
 * Shows the search layout and nothing more; the fragment only inflates fragment_search into its
 * container and adds no behaviour of its own.
 */
package online.ixdenex.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import online.ixdenex.R;

public class SearchFragment extends Fragment {


    public SearchFragment() {
        // Required empty public constructor
    }


    /**
     * Passing false lets the fragment manager attach the returned view to the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search, container, false);
    }


}
