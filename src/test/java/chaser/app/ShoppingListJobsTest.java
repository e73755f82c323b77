/*
 * Drives the shopping list screen under Robolectric against the web service and checks what the
 * list, store strip, dialogs and server show after user actions. Each test first builds state
 * through the controllers (userWithList, add), then opens the activity and polls with until, which
 * supplies a simulated location fix on every check because the screen asks for one before filling
 * the list. rows and dump turn views into '|'-joined text, so whole screens are compared as
 * strings. The fields slc, lm and a are shared by the helpers: enableLocation sets the first two
 * before each test, and open or a direct build sets the activity.
 */
package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;
import chaser.app.model.Product;
import chaser.app.adapters.ShoppingPlacesAdapterChaser;
import chaser.app.model.Store;
import chaser.app.util.PullToRefreshListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListJobsTest extends AppTestSupport {
	/**
	 * The Netto header and its two product rows as rows() renders them, shared by the tests where
	 * Netto's part does not change: one '|' after each visible text, one '\n' after each row.
	 */
	static final String NETTO = "Netto|1.44 km.|50.00 DKK|\n1 x Sunflower rye bread|500 g| , Bageriet|Substituted|18.00 DKK|\n"
			+ "1 x Baking potatoes|1 kg| , Danske Kartofler|11.00 DKK|\n";
	ShoppingListController slc;
	/**
	 * Shadow of the system location manager, used to switch providers on or off, see which
	 * providers the app asked, and feed it fixes.
	 */
	ShadowLocationManager lm;
	/**
	 * The activity under test, set by open or built directly in the tests that skip open.
	 */
	ShoppingListActivity a;

	/**
	 * Runs before each test so the screen finds GPS and network enabled; the test for disabled
	 * providers turns them off again after this.
	 */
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
			// Chain 3 is set omitted and every other chain is explicitly set not omitted, so a
			// flag left on a singleton by an earlier test cannot carry over.
			s.setOmitted(s.getChainStoreId() == 3);
		}
		Result r = new Result();
		// The omitted chains are uploaded and the single success awaited before any product is
		// added, so later calculations already leave that chain out.
		ChainStoreController.getInstance().uploadOmittedChainStore(r);
		waitFor(() -> r.successes == 1);
		add(16, 23, 8, 3);
	}

	/**
	 * Makes sure a current list exists, then adds each product id with quantity 1, waiting for the
	 * i+1-th success after each add so requests go one at a time and in order.
	 */
	void add(int... ids) throws Exception {
		slc.setupCurrentShoppingList(new Result());
		// The setup result is not tracked; a nonzero active list id is the sign that the list is
		// ready.
		waitFor(() -> slc.getActiveShoppingListID() != 0);
		Result r = new Result();
		for (int i = 0; i < ids.length; i++) {
			slc.addProductToList(new Product(ids[i], null, null, 0, 0, 0), 1, r);
			// Copied into an effectively final local so the lambda can capture it.
			int n = i + 1;
			waitFor(() -> r.successes == n);
		}
	}

	/** The device's fix, from whichever provider the app asked. */
	void fix() {
		// Only providers with a registered request get a fix, so the screen is answered on exactly
		// the provider it chose.
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (!lm.getLocationRequests(p).isEmpty()) {
				lm.simulateLocation(here(p));
			}
		}
	}

	static Location here(String provider) {
		Location l = new Location(provider);
		l.setLatitude(55.676);
		l.setLongitude(12.568);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Builds and starts the activity, waits until it registers for location updates, then keeps
	 * supplying fixes until the list name or the rendered rows contain shows; joining the two lets
	 * one call wait for either a list name or a product.
	 */
	void open(String shows) throws Exception {
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		waitFor(() -> !lm.getLocationUpdateListeners().isEmpty());
		until(() -> (text(R.id.listName) + rows()).contains(shows));
	}

	/** Waits for the condition, giving the device's fix whenever one is asked for. */
	void until(Callable<Boolean> c) throws Exception {
		// fix() runs before every check, so a location request made after the screen opened, for
		// example by a refresh, is still answered.
		waitFor(() -> {
			fix();
			return c.call();
		});
	}

	/** Lets the web service answer a request that shows nothing. */
	static void settle() throws Exception {
		// A fixed 500 ms wall-clock wait, used where a request changes nothing the test could poll
		// for.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * GETs the path on the configured web service and returns the whole body: the \A delimiter
	 * makes next() read up to the end of input.
	 */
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
		// The last adapter item is left out of the dump (the shopping-mode test clicks it
		// separately); a null adapter gives an empty string.
		for (int i = 0; ad != null && i < ad.getCount() - 1; i++) {
			sb.append(dump(ad.getView(i, null, list()))).append("\n");
		}
		return sb.toString();
	}

	static String dump(View v) {
		StringBuilder sb = new StringBuilder();
		// Only visible views count: a TextView adds its text and '|', or '[x]|' when it is a
		// checked CheckBox; a group recurses into its children in order; anything else adds
		// nothing. In the strip, '32.00 DKK||' is a price followed by an unchecked box with empty
		// text.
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
		// A layout pass is forced so the list has child views; without it getChildCount is 0. Rows
		// are matched by their Product tag, not by their text.
		list().layout(0, 0, 480, 2000);
		for (int i = 0; i < list().getChildCount(); i++) {
			Object p = list().getChildAt(i).getTag(R.string.product);
			if (p != null && ((Product) p).getName().equals(name)) {
				return list().getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	void click(int text) {
		// Searches the whole window for a TextView (buttons included) whose text equals the given
		// string resource, and clicks it.
		withText(a.getWindow().getDecorView(), TextView.class, a.getString(text)).performClick();
	}

	/**
	 * Feeds a horizontal drag from x0 to x1 at y 300 straight into the listener as a down, two
	 * moves and an up over 70 ms, then advances the main looper 300 ms so anything the gesture
	 * posted gets to run.
	 */
	static void touch(View v, View.OnTouchListener l, int x0, int x1) {
		long t = SystemClock.uptimeMillis();
		l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x1, 300, 0));
		l.onTouch(v, MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x1, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Pulls the list down (SwipeRefreshLayout's own gesture animation never ends here: its listener is called directly). */
	void pull() throws Exception {
		SwipeRefreshLayout srl = (SwipeRefreshLayout) a.findViewById(R.id.container);
		// The private mListener field is read by reflection, so this depends on that field name in
		// the support library.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
	}

	/** The latest message dialog (the progress dialog is an AlertDialog too). */
	static AlertDialog dialog() {
		// Walks the shown dialogs from newest to oldest and skips ProgressDialogs; if no other
		// dialog has been shown, the index drops below 0 and get throws.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; ; i--) {
			if (!(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
	}

	static String dialogText() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper lets whatever the button handler posted, such as the next dialog,
		// appear before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openTheList() throws Exception {
		userWithList();
		// Rema is omitted, so only Fakta and Netto appear: Fakta 20.00 plus Netto 18.00 + 11.00 +
		// 21.00 = 50.00 gives 70.00 DKK.
		open("Organic apples");
		assertEquals("Shopping list 1", text(R.id.listName));
		assertEquals("70.00 DKK", text(R.id.price));
		assertEquals("Fakta|0.02 km.|20.00 DKK|\n1 x Greek yoghurt|500 g| , Hellas|20.00 DKK|\n"
				+ NETTO + "1 x Organic apples|750 g| , Oekogaarden|21.00 DKK|\n", rows());
		// Two stores in the strip, neither checked; the second store's price is expected in red.
		assertEquals("32.00 DKK||32.00 DKK||", dump(strip()));
		assertEquals(Color.RED, ((TextView) strip().getChildAt(1).findViewById(R.id.price)).getCurrentTextColor());
	}

	/** What the store combination image was drawn from. */
	String combination() {
		// Robolectric records a bitmap's description as the resources it was drawn from, so the
		// string's ending tells which store images were combined.
		return shadowOf(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView4)).getDrawable()).getBitmap()).getDescription();
	}

	@Test
	public void tappingAStoreRecalculates() throws Exception {
		userWithList();
		open("Organic apples");
		// Choosing the second store moves Fakta's yoghurt under the not-available header with no
		// price, so the total falls to Netto's 50.00 DKK.
		strip().getChildAt(1).performClick();
		until(() -> rows().startsWith(a.getString(R.string.product_not_available_in_store)));
		assertEquals("Not sold in the chosen stores|\n1 x Greek yoghurt|500 g| , Hellas||\n"
				+ NETTO + "1 x Organic apples|750 g| , Oekogaarden|21.00 DKK|\n", rows());
		assertEquals("50.00 DKK", text(R.id.price));
		assertEquals("32.00 DKK||32.00 DKK|[x]|", dump(strip()));
		assertTrue(combination().endsWith("cs2_full"));
		// Tapping the same store again deselects it: the split goes back to Fakta plus Netto at
		// 70.00 DKK, and both half images are drawn.
		strip().getChildAt(1).performClick();
		until(() -> text(R.id.price).equals("70.00 DKK") && rows().startsWith("Fakta"));
		assertEquals("32.00 DKK||32.00 DKK||", dump(strip()));
		assertTrue(combination().endsWith("cs1_half\nBitmap for resource:chaser.app:drawable/cs2_half at (0,30)"));
	}

	@Test
	public void renameSwipeToTheOtherListAndPullToRefresh() throws Exception {
		userWithList();
		Result r = new Result();
		// A second list is created first so there is another list to swipe to; open waits for it
		// because the new list is the active one.
		slc.createNewList(r);
		waitFor(r::ended);
		open("Shopping list 2");
		EditText name = (EditText) a.findViewById(R.id.listName);
		name.setText("Weekend");
		// IME_ACTION_DONE submits the name, and the test then polls the server until the stored
		// list carries it.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		int weekend = slc.getActiveShoppingListID();
		waitFor(() -> get("shoppinglist/" + weekend).contains("Weekend"));
		View bg = a.findViewById(R.id.mainbg);
		// A left-to-right drag on the background goes to list 1; the reverse drag comes back to
		// the renamed list.
		touch(bg, shadowOf(bg).getOnTouchListener(), 50, 400);
		until(() -> text(R.id.listName).equals("Shopping list 1") && rows().contains("Organic apples"));
		touch(bg, shadowOf(bg).getOnTouchListener(), 400, 50);
		until(() -> text(R.id.listName).equals("Weekend"));
		// Oranges are added through the controller without touching the screen, so only the
		// pull-to-refresh can make them show.
		add(5);
		pull();
		until(() -> rows().contains("1 x Oranges"));
	}

	@Test
	public void shoppingModeBuyAllThenEmpty() throws Exception {
		userWithList();
		open("Organic apples");
		click(R.string.go_shopping);
		// In shopping mode hideView is gone; the last shopping test checks that it is visible
		// again afterwards.
		assertEquals(View.GONE, a.findViewById(R.id.hideView).getVisibility());
		// The first click checks the row and the second unchecks it; '\n|' is the empty, unchecked
		// box at the start of the row.
		row("Greek yoghurt").performClick();
		settle();
		assertTrue(rows(), rows().contains("[x]|1 x Greek yoghurt"));
		row("Greek yoghurt").performClick();
		settle();
		assertTrue(rows(), rows().contains("\n|1 x Greek yoghurt"));
		// All four products are now checked, which brings up the done-shopping question.
		for (String p : new String[] {"Greek yoghurt", "Sunflower rye bread", "Baking potatoes", "Organic apples"}) {
			row(p).performClick();
			settle();
		}
		assertEquals(a.getString(R.string.done_shopping_message), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.save_or_empty_products_on_list_message), dialogText());
		// The negative answer to save-or-empty empties the list, so the server's calculated list
		// must come back as '[]'.
		answer(DialogInterface.BUTTON_NEGATIVE);
		until(() -> get("shoppinglist/calculated/" + slc.getActiveShoppingListID() + "/1").equals("[]") && rows().isEmpty());
	}

	@Test
	public void leavingShoppingModeBuysTheRestEvenWhatNoChosenStoreSells() throws Exception {
		userWithList();
		open("Organic apples");
		// Choosing the second store leaves the yoghurt unsold, so shopping mode is entered with a
		// product no chosen store sells.
		strip().getChildAt(1).performClick();
		until(() -> rows().startsWith("Not sold"));
		click(R.string.go_shopping);
		row("Baking potatoes").performClick();
		settle();
		ListAdapter ad = list().getAdapter();
		// The last adapter item, the one rows() leaves out, ends shopping mode; after two positive
		// answers the list is back in its normal view, with Fakta first and hideView visible.
		ad.getView(ad.getCount() - 1, null, list()).performClick();
		assertEquals(a.getString(R.string.have_you_bought_all_products_message), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> dialogText().equals(a.getString(R.string.save_or_empty_products_on_list_message)));
		answer(DialogInterface.BUTTON_POSITIVE);
		until(() -> rows().startsWith("Fakta|"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hideView).getVisibility());
	}

	@Test
	public void swipeARowToChangeItsQuantityOrDeleteIt() throws Exception {
		userWithList();
		open("Organic apples");
		View row = row("Baking potatoes");
		// Dragging right reveals the row's back view with its quantity controls.
		touch(row, shadowOf(row).getOnTouchListener(), 10, 300);
		assertEquals(View.VISIBLE, row.findViewById(R.id.backVeiw).getVisibility());
		// Plus twice and minus once leave a quantity of 2, and tapping setAmountText commits it:
		// one more 11.00 DKK bag takes 70.00 to 81.00.
		row.findViewById(R.id.plus_button).performClick();
		row.findViewById(R.id.plus_button).performClick();
		row.findViewById(R.id.minus_button).performClick();
		row.findViewById(R.id.setAmountText).performClick();
		until(() -> text(R.id.price).equals("81.00 DKK"));
		assertTrue(rows().contains("2 x Baking potatoes|1 kg| , Danske Kartofler|22.00 DKK|"));
		View sub = row("Sunflower rye bread");
		// Dragging left shows the delete button; removing the 18.00 DKK bread takes 81.00 to
		// 63.00.
		touch(sub, shadowOf(sub).getOnTouchListener(), 300, 10);
		assertEquals(View.VISIBLE, sub.findViewById(R.id.button).getVisibility());
		sub.findViewById(R.id.button).performClick();
		until(() -> text(R.id.price).equals("63.00 DKK"));
		assertFalse(rows().contains("Sunflower"));
	}

	void menu(int item) {
		// Pending fragment transactions are flushed so the menu fragment is attached; the item is
		// then clicked inside the most recently added fragment.
		click(R.string.menu);
		a.getFragmentManager().executePendingTransactions();
		Fragment f = a.getFragmentManager().getFragments().get(a.getFragmentManager().getFragments().size() - 1);
		f.getView().findViewById(item).performClick();
	}

	String startedActivity() {
		// getNextStartedActivity removes the intent it returns, so each call reads the next
		// activity that was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuNewDeleteEmptyMapAndSend() throws Exception {
		userWithList();
		open("Organic apples");
		int first = slc.getActiveShoppingListID();
		menu(R.id.createNew);
		until(() -> text(R.id.listName).equals("Shopping list 2") && rows().isEmpty());
		// Deleting list 2 goes back to list 1; deleting again when only one list is left must
		// leave the server listing just the first id.
		menu(R.id.delete);
		until(() -> text(R.id.listName).equals("Shopping list 1") && rows().contains("Organic apples"));
		menu(R.id.delete);
		settle();
		assertEquals("[" + first + "]", get("shoppinglist/shoppinglists/" + UserController.getInstance().getUserID()));
		menu(R.id.empty);
		until(() -> rows().isEmpty());
		menu(R.id.map);
		assertEquals(ShoppingMapActivity.class.getName(), startedActivity());
		menu(R.id.send);
		assertEquals(SendMessageFragment.class.getName(), startedActivity());
	}

	@Test
	public void aTrialUserIsOfferedAnAccountInsteadOfASecondList() throws Exception {
		Result r = new Result();
		UserController.getInstance().tryNowUser(r);
		waitFor(r::ended);
		add(8);
		open("Baking potatoes");
		// A trial user gets a restriction dialog instead of a second list; accepting it opens
		// sign-up, and the server still holds a single list.
		menu(R.id.createNew);
		assertEquals(a.getString(R.string.One_shoppinglist_restriction_trial), dialogText());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(CreateUser.class.getName(), startedActivity());
		assertEquals("[" + slc.getActiveShoppingListID() + "]", get("shoppinglist/shoppinglists/" + UserController.getInstance().getUserID()));
	}

	static String at(LatLng l) {
		// Formats a position with double's toString so it can be compared with expected strings
		// exactly.
		return l.latitude + " " + l.longitude;
	}

	@Test
	public void mapFromAChainHeaderShowsTheChosenStoresAndTheDevice() throws Exception {
		userWithList();
		open("Organic apples");
		// Clicking the first item, a chain header, starts the map activity, which is then built
		// from that same intent.
		list().getAdapter().getView(0, null, list()).performClick();
		ShoppingMapActivity m = Robolectric.buildActivity(ShoppingMapActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		GoogleMap map = ((MapFragment) m.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals("55.6761 12.5683", at(map.getMarkers().get(0).getPosition()));
		assertEquals("55.6867 12.555", at(map.getMarkers().get(1).getPosition()));
		// Once a fix arrives, the camera centres on the position from here() at zoom 14.
		fix();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("55.676 12.568", at(map.getCameraPosition().target));
		assertEquals(14f, map.getCameraPosition().zoom, 0);
	}

	void timeOut() throws Exception {
		// Waits until the screen asks for location, then moves the main looper on five seconds
		// without a fix so whatever it scheduled for that span runs.
		waitFor(() -> !lm.getLocationUpdateListeners().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	@Test
	public void withoutAFixLocationSettingsAreOfferedElseTheLastKnownIsUsed() throws Exception {
		userWithList();
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		timeOut();
		assertEquals(a.getString(R.string.no_location), dialogText());
		// With no fix, the positive button of the no-location dialog opens the location source
		// settings.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		// With last-known locations set on both providers, a refresh that again gets no fix still
		// lists Fakta at 0.02 km.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here(LocationManager.GPS_PROVIDER));
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here(LocationManager.NETWORK_PROVIDER));
		pull();
		timeOut();
		waitFor(() -> rows().startsWith("Fakta|0.02 km."));
	}

	@Test
	public void aShoppingAreaIsUsedInsteadOfAFix() throws Exception {
		Result r = new Result();
		// The user is created with an area at fixed coordinates; the nanoTime email keeps the
		// address unique on every run.
		UserController.getInstance().createUser("area" + System.nanoTime() + "@example.com", "1234", "30", "male", 55.669, 12.593, r);
		waitFor(r::ended);
		add(16, 23, 8, 3);
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		waitFor(() -> rows().contains("Organic apples"));
		// No location listener was registered, so the screen never asked for a fix.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		// No chain is omitted, so Rema appears too, and distances are measured from the area:
		// 20.00 + 32.00 + 22.00 = 74.00 DKK.
		assertEquals("Fakta|1.74 km.|20.00 DKK|\n1 x Greek yoghurt|500 g| , Hellas|20.00 DKK|\nNetto|3.09 km.|32.00 DKK|\n"
				+ "1 x Baking potatoes|1 kg| , Danske Kartofler|11.00 DKK|\n1 x Organic apples|750 g| , Oekogaarden|21.00 DKK|\n"
				+ "Rema|0.07 km.|22.00 DKK|\n1 x Pumpkin seed rye bread|500 g| , Bageriet|22.00 DKK|\n", rows());
		assertEquals("74.00 DKK", text(R.id.price));
		assertEquals("32.00 DKK||32.00 DKK||79.00 DKK||", dump(strip()));
		assertEquals(Color.RED, ((TextView) strip().getChildAt(0).findViewById(R.id.price)).getCurrentTextColor());
		assertFalse(Color.RED == ((TextView) strip().getChildAt(2).findViewById(R.id.price)).getCurrentTextColor());
	}

	@Test
	public void aNewUsersFirstListIsMadeAndShown() throws Exception {
		newRegisteredUser("1234");
		open("Shopping list 1");
		assertEquals("", rows());
	}

	@Test
	public void aScreenThatFinishesDuringARequestClosesItsProgressDialog() throws Exception {
		userWithList();
		open("Organic apples");
		EditText name = (EditText) a.findViewById(R.id.listName);
		name.setText("Weekend");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// busy() must be true while the rename request is pending, and it must go back to false
		// even though the activity finishes first.
		assertTrue(busy());
		a.finish();
		waitFor(() -> !busy());
	}

	@Test
	public void withEveryProviderOffLocationSettingsAreOffered() throws Exception {
		userWithList();
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The passive provider is turned off as well, so no provider is left enabled.
		lm.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		a = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		timeOut();
		assertEquals(a.getString(R.string.no_location), dialogText());
	}

	@Test
	public void newAndDeletedListsKeepTheIndexInStep() throws Exception {
		userWithList();
		// The asserted ids pin where changeList(1) lands after each create and delete; r is
		// reused, so its success count runs 1, 2, 3.
		int first = slc.getActiveShoppingListID();
		Result r = new Result();
		slc.createNewList(r);
		waitFor(() -> r.successes == 1);
		int second = slc.getActiveShoppingListID();
		slc.changeList(1, new Result());
		assertEquals(first, slc.getActiveShoppingListID());
		slc.createNewList(r);
		waitFor(() -> r.successes == 2);
		slc.changeList(1, new Result());
		assertEquals(second, slc.getActiveShoppingListID());
		slc.changeList(1, new Result());
		slc.deleteList(r);
		waitFor(() -> r.successes == 3);
		slc.changeList(1, new Result());
		assertEquals(second, slc.getActiveShoppingListID());
	}

	@Test
	public void recycledRowsShowTheirOwnStoreAndProduct() throws Exception {
		userWithList();
		open("Organic apples");
		strip().getChildAt(1).performClick();
		until(() -> rows().startsWith("Not sold"));
		ListAdapter ad = list().getAdapter();
		// Row 1 is the yoghurt, unsold in the chosen store, with a light red front; reusing it as
		// convertView for row 3, the bread, must reset the colour to transparent.
		View yoghurt = ad.getView(1, null, list());
		assertEquals(a.getResources().getColor(R.color.lightRed), ((ColorDrawable) yoghurt.findViewById(R.id.fonrVeiw).getBackground()).getColor());
		View bread = ad.getView(3, yoghurt, list());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) bread.findViewById(R.id.fonrVeiw).getBackground()).getColor());
		List<Store> stores = new ArrayList<>(slc.getCurrentStores());
		// A store of chain 9 with every product is added to the current stores to check how the
		// strip adapter draws it.
		Store unknownChain = new Store(10, 99, false);
		unknownChain.setChainStoreId(9);
		unknownChain.setHasAll(true);
		stores.add(unknownChain);
		ShoppingPlacesAdapterChaser places = new ShoppingPlacesAdapterChaser(a, R.layout.shopping_places_item, stores);
		// The second store's price is red; recycling that view for the added store must turn the
		// price black and leave no image.
		View row = places.getView(1, null, strip());
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
		row = places.getView(2, row, strip());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
		assertEquals(null, ((ImageView) row.findViewById(R.id.image)).getDrawable());
	}
}
