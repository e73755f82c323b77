/*
 * Shows a map with one marker for each chain store selected in ShoppingListController and moves
 * the camera to the user's position. onCreate centres the camera at latitude 0, longitude 0 with
 * zoom 16 and asks for a single fix, GPS first and network otherwise. onLocationChanged then moves
 * the camera there at zoom 14, and onDestroy drops the request.
 */
package chaser.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import chaser.app.controllers.ShoppingListController;
import chaser.app.model.Store;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ShoppingMapActivity extends ActionBarActivity implements
		LocationListener {

	double lat;
	double lon;
	private GoogleMap map;
	private CameraPosition cameraPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_shopping_map);

		getSupportActionBar().hide();
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
				.getMap();

		map.setMyLocationEnabled(true);
		LatLng myLocation = new LatLng(0.0, 0.0);
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(myLocation).zoom(16f).build();
		map.setMyLocationEnabled(true);
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		LocationManager lm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// With neither provider enabled no fix is requested and the camera stays where onCreate
		// put it.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
		} else if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			lm.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
		}

		ArrayList<Integer> currentStores = ShoppingListController.getInstance()
				.getSelectedChainStores();
		// Each selected id is resolved with findStore. The icon is the drawable named from the
		// chain store id, so chain store 3 uses "cs3_full".
		for (final Integer i : currentStores) {
			Store s = ShoppingListController.getInstance().findStore(i);
			LatLng latLng = new LatLng(s.getLocationLat(), s.getLocationLong());
			String imageString = "cs" + s.getChainStoreId() + "_full";
			int imageID = getResources().getIdentifier(imageString, "drawable",
					getPackageName());
			MarkerOptions marker = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(imageID));
			map.addMarker(marker);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that has not arrived yet is no longer asked for.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		LatLng myLocation = new LatLng(0.0, 0.0);
		// A null location moves the camera to latitude 0, longitude 0, at zoom 14.
		if (location != null) {
			myLocation = new LatLng(location.getLatitude(),
					location.getLongitude());
		}
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(myLocation).zoom(14f).build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

}
