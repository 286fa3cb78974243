/*
 * Shows a fixed layout for the sell screen, with no data loading and no listeners.
 */
package online.ixdenex.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import online.ixdenex.R;

public class SellYourStuffFragment extends Fragment {


    /**
     * Fragments are recreated through this no-argument constructor.
     */
    public SellYourStuffFragment() {
        // Required empty public constructor
    }

 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sell_your_stuff, container, false);
    }

}
