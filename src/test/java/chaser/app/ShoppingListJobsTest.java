package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.model.Product;
import chaser.app.model.Store;
import chaser.app.util.PullToRefreshListView;
import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest extends AppTestSupport {
	ShoppingListController slc;
	ShoppingListActivity a;

	/** A registered user with Greek yoghurt, Pumpkin seed rye, Baking potatoes and Organic apples, Rema left out. */
	void userWithList(int omitted) throws Exception {
		newRegisteredUser("1234");
		slc = ShoppingListController.getInstance();
		final Result r = new Result();
		slc.setupCurrentShoppingList(r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return slc.getActiveShoppingListID() != 0;
			}
		});
		for (int id : new int[] {16, 23, 8, 3}) {
			slc.addProductToList(new Product(id, null, null, 0, 0, 0), 1, r);
		}
		if (omitted != 0) {
			for (Store s : ChainStoreController.getInstance().getChainStores()) {
				s.setOmitted(s.getChainStoreId() == omitted);
			}
			ChainStoreController.getInstance().uploadOmittedChainStore(r);
		}
		final int calls = omitted != 0 ? 5 : 4;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.successes == calls;
			}
		});
	}

	ShadowLocationManager location() {
		ShadowLocationManager lm = shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return lm;
	}

	static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	void open() throws Exception {
		ShadowLocationManager lm = location();
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		lm.simulateLocation(fix(55.676, 12.568));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list().getAdapter() != null && text(R.id.price).length() > 0;
			}
		});
	}

	PullToRefreshListView list() {
		return (PullToRefreshListView) a.findViewById(R.id.listView);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	ViewGroup strip() {
		return (ViewGroup) ((HListView) a.findViewById(R.id.shoppingPlaces)).getChildAt(0);
	}

	/** The list as lines: headers "# name distance price", rows "name price [substituted]". */
	String rows() {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = list().getAdapter();
		for (int i = 0; i < ad.getCount() - 1; i++) {
			View v = ad.getView(i, null, list());
			sb.append(dump(v)).append("\n");
		}
		return sb.toString();
	}

	static String dump(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(dump(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void openList() throws Exception {
		userWithList(3);
		open();
		System.out.println(rows());
		System.out.println(dump(strip()));
		System.out.println(text(R.id.price) + " " + text(R.id.listName));
	}
}
