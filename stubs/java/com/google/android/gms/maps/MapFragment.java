// Stand-in for Google Maps' MapFragment (a renderer, not served): instead of map tiles it shows
// the map's state as text: its type, camera and markers.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setBackgroundColor(Color.rgb(170, 210, 160));
        view.setGravity(Gravity.CENTER);
        map = new GoogleMap(getActivity(), view);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        getView().post(() -> callback.onMapReady(map));
    }
}
