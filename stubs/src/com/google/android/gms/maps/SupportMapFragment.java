// Stand-in for Google Maps: a fragment showing a plain view; getMapAsync hands over the recording GoogleMap on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the real fragment, which shows map tiles, this stub returns a plain TextView that
        // GoogleMap.show() fills with text.
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        map().view = view;
        map().show();
        return view;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map());
            }
        });
    }
}
