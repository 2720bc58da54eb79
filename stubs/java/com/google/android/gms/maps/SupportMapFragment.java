// Stand-in for Google Maps (a renderer backed by Google Play services, which this host lacks): the
// map's fragment is a plain solid area that hands each callback its map once the view exists, and
// moves the map's camera as a finger drags across it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new View(inflater.getContext());
        area.setBackgroundColor(Color.rgb(170, 210, 160));
        float density = getResources().getDisplayMetrics().density;
        float[] last = new float[2];
        area.setOnTouchListener((v, event) -> {
            // Only a one-finger drag pans in this stub; pinches and double taps leave the zoom as
            // it is, unlike Google Maps.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                map.drag(event.getX() - last[0], event.getY() - last[1], density);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.cameraIdle();
            }
            last[0] = event.getX();
            last[1] = event.getY();
            return true;
        });
        return area;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        for (OnMapReadyCallback callback : waiting) {
            handOn(callback);
        }
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() == null) {
            waiting.add(callback);
        } else {
            handOn(callback);
        }
    }

    private void handOn(OnMapReadyCallback callback) {
        getView().post(() -> callback.onMapReady(map));
    }
}
