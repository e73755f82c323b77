/*
 * Tests the settings screen: a trial user's settings, PIN length checks and changes, the
 * shopping-area switch, choosing an area on the map, leaving out a store chain, logging out, and
 * the intro and video pagers. Several checks clear a controller singleton with reset() and then
 * read again, so that state is seen to come from storage or the server rather than from memory.
 * The static helpers listWith, omit, stripChains and openMap set up server-side state for these
 * tests, and listWith is also used by SendAndTabBarTest.
 */
package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;
import chaser.app.model.Product;
import chaser.app.model.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

	/**
	 * Clearing the static instance makes the next getInstance() build a new controller, as after
	 * an app restart.
	 */
	static void reset(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Opens settings from the tab bar of the find-product screen. */
	private static EditProfileActivity openSettings() throws Exception {
		// Settings are reached through the tab bar, and the intent it starts is asserted and then
		// used to build the screen.
		Activity find = Robolectric.buildActivity(FindProductActivity.class).setup().get();
		find.getFragmentManager().findFragmentById(R.id.fragment_menu_bar).getView().findViewById(R.id.settings_button).performClick();
		Intent i = shadowOf(find).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(EditProfileActivity.class, i).setup().get();
	}

	/**
	 * True only on success; a failed login ends the wait as well.
	 */
	private static boolean login(String email, String pin) throws Exception {
		final Result r = new Result();
		UserController.getInstance().loginUser(email, pin, r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.ended();
			}
		});
		return r.successes > 0;
	}

	@Test
	public void trialUserSettingsLeadToStartScreen() throws Exception {
		final Result r = new Result();
		UserController.getInstance().tryNowUser(r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.successes > 0;
			}
		});
		EditProfileActivity settings = openSettings();
		// A trial user's settings have no PIN button; the other button leads to the start screen.
		assertNull(settings.findViewById(R.id.save_pin_button_id));
		settings.findViewById(R.id.button).performClick();
		assertEquals(StartScreenActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPinOfFourIsSavedOtherLengthsGiveToast() throws Exception {
		String email = newRegisteredUser("1234");
		EditProfileActivity settings = openSettings();
		// Empty, three-digit and five-digit PINs each give the same toast and save nothing, as the
		// later login with the old PIN shows.
		for (String bad : new String[] { "", "123", "12345" }) {
			ShadowToast.reset();
			((EditText) settings.findViewById(R.id.new_pin_edit_id)).setText(bad);
			settings.findViewById(R.id.save_pin_button_id).performClick();
			assertEquals(settings.getString(R.string.to_many_digits), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(login(email, "1234"));
		savePin(settings, "9876");
		assertFalse(login(email, "1234"));
		assertTrue(login(email, "9876"));
		reset(UserController.class);
		// After the controller is reset, a new settings screen can still save a PIN for the same
		// user.
		savePin(Robolectric.buildActivity(EditProfileActivity.class).setup().get(), "5555");
		assertTrue(login(email, "5555"));
	}

	private static void savePin(EditProfileActivity settings, String pin) throws Exception {
		// The toast is cleared first so the wait below cannot pass on an older toast.
		ShadowToast.reset();
		((EditText) settings.findViewById(R.id.new_pin_edit_id)).setText(pin);
		settings.findViewById(R.id.save_pin_button_id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(settings.getString(R.string.pin_has_been_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shoppingAreaSwitchShowsRowAndIsRemembered() throws Exception {
		newRegisteredUser("1234");
		EditProfileActivity settings = openSettings();
		View row = settings.findViewById(R.id.choose_shopping_area_id);
		// The row starts INVISIBLE rather than GONE, so it keeps its space in the layout.
		assertEquals(View.INVISIBLE, row.getVisibility());
		((CheckBox) settings.findViewById(R.id.toggleButton)).performClick();
		assertEquals(View.VISIBLE, row.getVisibility());
		// Reopening settings shows the switch still checked and the row still visible.
		settings = openSettings();
		assertTrue(((CheckBox) settings.findViewById(R.id.toggleButton)).isChecked());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.choose_shopping_area_id).getVisibility());
		((CheckBox) settings.findViewById(R.id.toggleButton)).performClick();
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.choose_shopping_area_id).getVisibility());
	}

	@Test
	public void areaChosenOnMapIsStoredAfterAppRestart() throws Exception {
		newRegisteredUser("1234");
		// The reset makes the map run with a controller that knows only what it reloads.
		reset(UserController.class);
		EditProfileActivity settings = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		MapActivity map = openMap(settings);
		map.findViewById(R.id.map_save_button).performClick();
		// The map's result is handed to settings through the intent that opened it. Saving with no
		// point picked gives the "Fejl" toast.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("Fejl", ShadowToast.getTextOfLatestToast());
		map = openMap(settings);
		// openMap only peeked at this intent, so it can still be taken here.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		View mapView = map.getFragmentManager().findFragmentById(R.id.map_pick).getView();
		// A tap at three quarters of the width and a quarter of the height picks a point, and
		// saving finishes the map with that point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mapView.getWidth() * 0.75f, mapView.getHeight() * 0.25f, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mapView.getWidth() * 0.75f, mapView.getHeight() * 0.25f, 0));
		map.findViewById(R.id.map_save_button).performClick();
		assertTrue(map.isFinishing());
		final Intent result = shadowOf(map).getResultIntent();
		shadowOf(settings).receiveResult(pick, shadowOf(map).getResultCode(), result);
		assertTrue(result.getDoubleExtra("lon", 0) > 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The local latitude is zeroed before each fetch, so a match has to come from the
				// server's stored location.
				UserController.getInstance().setShoppingLocationLat(0);
				final Result r = new Result();
				UserController.getInstance().getLocation(r);
				waitFor(new Callable<Boolean>() {
					public Boolean call() {
						return r.ended();
					}
				});
				// Doubles are compared exactly, since the same values should come back from the
				// server.
				return UserController.getInstance().getLocation().latitude == result.getDoubleExtra("lat", 0)
						&& UserController.getInstance().getLocation().longitude == result.getDoubleExtra("lon", 0);
			}
		});
	}

	static MapActivity openMap(EditProfileActivity settings) {
		settings.findViewById(R.id.choose_shopping_area__button_id).performClick();
		// peekNextStartedActivity leaves the intent in the queue for a later
		// getNextStartedActivity.
		return Robolectric.buildActivity(MapActivity.class, shadowOf(settings).peekNextStartedActivity()).setup().get();
	}

	/** A shopping list of the current user with the given products, quantity 1 each. */
	static void listWith(int... products) throws Exception {
		// The list ID stays 0 until setup has answered, so adds wait for a real list.
		final ShoppingListController slc = ShoppingListController.getInstance();
		slc.setupCurrentShoppingList(new Result());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return slc.getActiveShoppingListID() != 0;
			}
		});
		final Result r = new Result();
		for (int id : products) {
			// Repeated IDs are added one call each, and one Result counts the successes.
			slc.addProductToList(new Product(id, null, null, 0, 0, 0), 1, r);
		}
		final int n = products.length;
		// A failed add never raises the count, so the wait times out. With no products n is 0 and
		// the wait passes at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.successes == n;
			}
		});
	}

	static void omit(int chain) throws Exception {
		final Result r = new Result();
		for (Store s : ChainStoreController.getInstance().getChainStores()) {
			// Every chain is set, not just the given one, so only that chain ends up left out.
			s.setOmitted(s.getChainStoreId() == chain);
		}
		ChainStoreController.getInstance().uploadOmittedChainStore(r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.ended();
			}
		});
		// Reset so that later reads load the omitted chains again.
		reset(ChainStoreController.class);
	}

	/** The chains of the list screen's strip, as the stand-in answers now. */
	static String stripChains() throws Exception {
		final Result r = new Result();
		// A fixed point near the one openSend() reports, so the stores found stay the same.
		Location here = new Location("network");
		here.setLatitude(55.68);
		here.setLongitude(12.56);
		ShoppingListController.getInstance().getChainStores(here, r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.ended();
			}
		});
		String chains = "";
		for (Store s : ShoppingListController.getInstance().getCurrentStores()) {
			// IDs are joined without separators, so chains 1 and 2 give "12" and one store of
			// chain 2 gives "2".
			chains += s.getChainStoreId();
		}
		return chains;
	}

	@Test
	public void chooseStoresSavesUntickedChain() throws Exception {
		newRegisteredUser("1234");
		listWith(2);
		omit(3);
		final EditProfileActivity settings = openSettings();
		settings.findViewById(R.id.choose_stores_button_id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) settings.findViewById(R.id.stores_list_view);
				// Three rows, with the third unticked after omit(3).
				return list != null && list.getChildCount() == 3 && ticks(list).equals("110");
			}
		});
		ListView list = (ListView) settings.findViewById(R.id.stores_list_view);
		// Clicking the first row unticks it, so two chains are now left out.
		list.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("010", ticks(list));
		// Back closes the store list but not settings. The strip then shows only chain 2, once the
		// change has reached the server.
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(settings.findViewById(R.id.stores_list_view));
		assertFalse(settings.isFinishing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return stripChains().equals("2");
			}
		});
	}

	static String ticks(ListView list) {
		// One character per laid-out row, "1" for ticked and "0" for unticked.
		String t = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			t += ((CheckBox) list.getChildAt(i).findViewById(R.id.store_checkbox_id)).isChecked() ? "1" : "0";
		}
		return t;
	}

	@Test
	public void logOutClearsUserAndOpensLogin() throws Exception {
		newRegisteredUser("1234");
		EditProfileActivity settings = openSettings();
		settings.findViewById(R.id.log_out_button_id).performClick();
		assertTrue(settings.isFinishing());
		// After a reset the controller reloads, and the user must still be logged out.
		reset(UserController.class);
		assertFalse(UserController.getInstance().isUserLoggedIn());
		Intent next = shadowOf(settings).getNextStartedActivity();
		// The find-product screen opened after log-out starts the login screen at once.
		Activity find = Robolectric.buildActivity(FindProductActivity.class, next).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introAndVideoPagersMoveTheIndicator() throws Exception {
		newRegisteredUser("1234");
		EditProfileActivity settings = openSettings();
		settings.findViewById(R.id.intro_button_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The intro opens as a fragment in the frame layout, and back must remove it without
		// finishing settings.
		assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.frame_layout_id) instanceof IntroDialogFragment);
		swipe(settings);
		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isFinishing());
		assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.frame_layout_id));
		settings.findViewById(R.id.intro_button_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		swipe(settings);
		// The video screen's own pager passes the same swipe checks.
		swipe(Robolectric.buildActivity(VideoDialogFragment.class, new Intent(App.getContext(), VideoDialogFragment.class)).setup().get());
	}

	private static void swipe(Activity a) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		View indicator = a.findViewById(R.id.titles);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof VideoFragment);
		assertTrue(pager.getChildCount() > 0);
		// y is the middle of the pager's height.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// The drag starts at 90% of the width, moves left 17% of the width per step over five
		// steps to 5%, and lifts there, which is enough to move one page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.17f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.05f, y, 0));
		// One second of looper time and two computeScroll calls let the pager's scroll settle on
		// the new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		assertEquals(1, pager.getCurrentItem());
		// The indicator's private field is read to show that it followed the pager to page 1.
		Field page = indicator.getClass().getDeclaredField("mCurrentPage");
		page.setAccessible(true);
		assertEquals(1, page.getInt(indicator));
	}
}
