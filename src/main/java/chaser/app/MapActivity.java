/*
 * Shows a map where each tap records the tapped point and replaces the single marker with one at
 * that spot, and a save button that closes the screen and hands the point back to the caller.
 */
package chaser.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Lets the user tap a point on the map; the button returns it as the extras R.string.latitude and
 * R.string.longitude with RESULT_OK. Back, or the button with no point, returns no result.
 */
public class MapActivity extends ActionBarActivity {

    /**
     * Null until the first tap; the save button reads it to decide whether a result is set.
     */
    private LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        final GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_pick)).getMap();
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                point = latLng;
                // Clearing before adding keeps at most one marker on the map, matching the single
                // stored point.
                map.clear();
                map.addMarker(new MarkerOptions().position(latLng));
            }
        });

        findViewById(R.id.map_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point != null) {
                    Intent data = new Intent();
                    // Both extras are doubles keyed by resource strings, so a caller must read
                    // them back with the same resources.
                    data.putExtra(getString(R.string.latitude), point.latitude);
                    data.putExtra(getString(R.string.longitude), point.longitude);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }
}
