package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;
import chaser.app.model.Product;
import chaser.app.model.Store;
import chaser.app.util.PullToRefreshListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest extends AppTestSupport {
	ShoppingListController slc = ShoppingListController.getInstance();
	ShadowLocationManager lm;
	ShoppingListActivity a;

	@Before
	public void enableLocation() {
		slc = ShoppingListController.getInstance();
		lm = shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/** A registered user, Rema left out, with Greek yoghurt, Pumpkin seed rye, Baking potatoes, Organic apples. */
	void userWithList() throws Exception {
		newRegisteredUser("1234");
		for (Store s : ChainStoreController.getInstance().getChainStores()) {
			s.setOmitted(s.getChainStoreId() == 3);
		}
		Result r = new Result();
		ChainStoreController.getInstance().uploadOmittedChainStore(r);
		waitFor(() -> r.successes == 1);
		add(16, 23, 8, 3);
	}

	void add(int... ids) throws Exception {
		slc.setupCurrentShoppingList(new Result());
		waitFor(() -> slc.getActiveShoppingListID() != 0);
		Result r = new Result();
		for (int id : ids) {
			slc.addProductToList(new Product(id, null, null, 0, 0, 0), 1, r);
		}
		waitFor(() -> r.successes == ids.length);
	}

	static Location here() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(55.676);
		l.setLongitude(12.568);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	void open(String shows) throws Exception {
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		until(() -> rows().contains(shows));
	}

	/** Waits for the condition, giving the device's fix whenever one is asked for. */
	void until(Callable<Boolean> c) throws Exception {
		waitFor(() -> {
			System.out.println("DBG " + lm.getLocationUpdateListeners() + lm.getLegacyLocationRequests(LocationManager.GPS_PROVIDER));
			if (!lm.getLocationUpdateListeners().isEmpty()) {
				lm.simulateLocation(here());
			}
			return c.call();
		});
	}

	/** Lets the web service answer a request that shows nothing. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(App.getResString(R.string.web_service_url) + path).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	PullToRefreshListView list() {
		return (PullToRefreshListView) a.findViewById(R.id.listView);
	}

	ViewGroup strip() {
		return (ViewGroup) ((HListView) a.findViewById(R.id.shoppingPlaces)).getChildAt(0);
	}

	/** The list as shown: a line per header or product, its visible texts joined by '|'. */
	String rows() {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = list().getAdapter();
		for (int i = 0; ad != null && i < ad.getCount() - 1; i++) {
			sb.append(dump(ad.getView(i, null, list()))).append("\n");
		}
		return sb.toString();
	}

	static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(v instanceof CheckBox && ((CheckBox) v).isChecked() ? "[x]|" : "|");
		} else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(dump(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The list's row showing the product. */
	View row(String name) {
		list().layout(0, 0, 480, 2000);
		for (int i = 0; i < list().getChildCount(); i++) {
			Object p = list().getChildAt(i).getTag(R.string.product);
			if (p != null && ((Product) p).getName().equals(name)) {
				return list().getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	void click(int text) {
		find(a.getWindow().getDecorView(), a.getString(text)).performClick();
	}

	static void touch(View v, View.OnTouchListener l, int x0, int x1) {
		long t = SystemClock.uptimeMillis();
		l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x1, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x1, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	static String dialogText() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void openTheList() throws Exception {
		userWithList();
		open("Organic apples");
		assertEquals("Shopping list 1", text(R.id.listName));
		assertEquals("70.00 DKK", text(R.id.price));
		assertEquals("Fakta|0.02 km.|20.00 DKK|\n1 x Greek yoghurt|500 g| , Hellas|20.00 DKK|\n"
				+ "Netto|1.44 km.|50.00 DKK|\n1 x Baking potatoes|1 kg| , Danske Kartofler|11.00 DKK|\n"
				+ "1 x Sunflower rye bread|500 g| , Bageriet|Substituted|18.00 DKK|\n"
				+ "1 x Organic apples|750 g| , Oekogaarden|21.00 DKK|\n", rows());
		assertEquals("32.00 DKK||32.00 DKK||", dump(strip()));
		assertEquals(Color.RED, ((TextView) strip().getChildAt(1).findViewById(R.id.price)).getCurrentTextColor());
	}

	@Test
	public void tappingAStoreRecalculates() throws Exception {
		userWithList();
		open("Organic apples");
		strip().getChildAt(1).performClick();
		until(() -> rows().startsWith(a.getString(R.string.product_not_available_in_store)));
		assertEquals("Not sold in the chosen stores|\n1 x Greek yoghurt|500 g| , Hellas|\n"
				+ "Netto|1.44 km.|50.00 DKK|\n1 x Baking potatoes|1 kg| , Danske Kartofler|11.00 DKK|\n"
				+ "1 x Sunflower rye bread|500 g| , Bageriet|Substituted|18.00 DKK|\n"
				+ "1 x Organic apples|750 g| , Oekogaarden|21.00 DKK|\n", rows());
		assertEquals("50.00 DKK", text(R.id.price));
		assertEquals("32.00 DKK||32.00 DKK|[x]|", dump(strip()));
		ImageView combination = (ImageView) a.findViewById(R.id.imageView4);
		System.out.println("DBG " + shadowOf(((BitmapDrawable) combination.getDrawable()).getBitmap()).getDescription());
		strip().getChildAt(1).performClick();
		until(() -> text(R.id.price).equals("70.00 DKK"));
		System.out.println("DBG " + shadowOf(((BitmapDrawable) combination.getDrawable()).getBitmap()).getDescription());
		assertTrue(rows().startsWith("Fakta"));
	}
}
