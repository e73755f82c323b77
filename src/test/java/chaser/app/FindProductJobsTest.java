/*
 * Drives the find-product screen under Robolectric against the web service the base class starts.
 * The tests cover browsing sections in the cover flow and by swiping, searching, drilling from
 * category to subcategory to amount range to products, adding products by tap, long press and the
 * amount selector, rejected adds, and how trial users are treated. Each test first creates a
 * registered or trial user, then opens the activity through start() or open(). The helpers then
 * poll the main looper until the views or the server-side list reach the asserted state. Asserted
 * names, counts and prices come from the web service's fixed catalogue data.
 */
package chaser.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ProductController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;
import chaser.app.model.Category;
import chaser.app.model.Product;
import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class FindProductJobsTest extends AppTestSupport {

	/**
	 * The activity under test. Each start() call replaces it, so helpers such as grid() always
	 * read the screen opened last.
	 */
	private FindProductActivity a;

	/**
	 * Unlike waitFor alone, each round also moves the main looper clock on by 50 ms, so delayed
	 * posts run as well. The whole wait still fails after waitFor's 10 s limit.
	 */
	private static void until(Callable<Boolean> c) throws Exception {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return c.call();
		});
	}

	/**
	 * The grid gets its adapter only once the categories have arrived, so a non-null adapter marks
	 * the screen as ready to use.
	 */
	private void open() throws Exception {
		start();
		until(() -> grid().getAdapter() != null);
	}

	/** Opens the screen as the login does, without waiting for any answer. */
	private void start() {
		// The justStarted extra marks the open as following a login; setup() runs the activity
		// through create, start and resume.
		Intent i = new Intent(App.getContext(), FindProductActivity.class).putExtra("justStarted", true);
		a = Robolectric.buildActivity(FindProductActivity.class, i).setup().get();
	}

	/**
	 * Waits for success or failure alike without checking which; later assertions reveal a failed
	 * sign-up.
	 */
	private void trialUser() throws Exception {
		Result r = new Result();
		UserController.getInstance().tryNowUser(r);
		waitFor(r::ended);
	}

	private GridView grid() {
		return (GridView) a.findViewById(R.id.gridView1);
	}

	/**
	 * The expected value uses the names() format, for example "Bread;Cakes & biscuits;".
	 */
	private void gridNames(String expected) throws Exception {
		until(() -> names(grid().getAdapter()).equals(expected));
	}

	/**
	 * Every name is followed by ";", and a null adapter gives "", so polling can begin before the
	 * adapter exists. Each item must be a Category, or the cast fails.
	 */
	private static String names(Adapter g) {
		String s = "";
		for (int i = 0; g != null && i < g.getCount(); i++) s += ((Category) g.getItem(i)).getName() + ";";
		return s;
	}

	private void select(int pos) throws Exception {
		((FancyCoverFlow) a.findViewById(R.id.fancyCoverFlow)).setSelection(pos);
		// The 300 ms idle lets the selection callbacks and any animation posts run before the grid
		// is read.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private static View cell(ViewGroup list, int i) {
		// An HListView keeps its cells inside its first child, so i counts laid-out cells there.
		// For a GridView a fresh cell is built from the adapter with no view to reuse.
		return list instanceof HListView ? ((ViewGroup) list.getChildAt(0)).getChildAt(i) : ((GridView) list).getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int count(HListView row) {
		// A hidden row counts as 0, so waiting for a count also waits for the row to become
		// visible.
		return row.getVisibility() == View.VISIBLE ? ((ViewGroup) row.getChildAt(0)).getChildCount() : 0;
	}

	private static int quantity(int productID) throws Exception {
		// Reads the active list straight from the web service over HTTP, bypassing the app's
		// cached state. The "\\A" delimiter makes next() return the whole body as one token.
		JSONArray l = new JSONArray(new Scanner(new URL(App.getResString(R.string.web_service_url) + "shoppinglist/calculated/"
				+ ShoppingListController.getInstance().getActiveShoppingListID() + "/1,2,3").openStream(), "UTF-8").useDelimiter("\\A").next());
		// Gives the quantity of the first entry with this productID, or 0 when the product is not
		// on the list.
		for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getInt("productID") == productID) return l.getJSONObject(i).getInt("quantity");
		return 0;
	}

	private View openCategory(int section, int cell) throws Exception {
		select(section);
		cell(grid(), cell).performClick();
		// returnInstance() is static and is cleared before each test, so a fragment left over from
		// an earlier test cannot satisfy this wait.
		until(() -> SubCategoryViewFrag.returnInstance() != null && SubCategoryViewFrag.returnInstance().getView() != null);
		return SubCategoryViewFrag.returnInstance().getView();
	}

	/** Apples & pears → Apples → the kg range: Pink Lady apples and the all-products cell. */
	private static HListView drillToPinkLady(View s) throws Exception {
		// Each step asserts against the fixed catalogue: the first subcategory holds two
		// sub-subcategories. The first of these shows three range cells, the second of which reads
		// "1.0 kg", and that range lists two product cells.
		cell((GridView) s.findViewById(R.id.gridView1), 0).performClick();
		HListView subsub = (HListView) s.findViewById(R.id.gridView2), ranges = (HListView) s.findViewById(R.id.gridView3);
		assertEquals("Apples;Pears;", names(subsub.getAdapter()));
		cell(subsub, 0).performClick();
		until(() -> count(ranges) == 3);
		assertEquals("1.0 kg", text(cell(ranges, 1), R.id.amountrange_textid));
		cell(ranges, 1).performClick();
		HListView products = (HListView) s.findViewById(R.id.gridView4);
		until(() -> count(products) == 2);
		return products;
	}

	private ListView productList() throws Exception {
		// The product list replaces whatever fragment sits in the background container, so the
		// wait lasts until that container holds one.
		until(() -> a.getFragmentManager().findFragmentById(R.id.background_id) instanceof ProductListViewFrag);
		return ((ProductListViewFrag) a.getFragmentManager().findFragmentById(R.id.background_id)).productView;
	}

	private ProductAmountSelecterFrag amountSelector() throws Exception {
		until(() -> a.getFragmentManager().findFragmentByTag("amountSelector") != null);
		return (ProductAmountSelecterFrag) a.getFragmentManager().findFragmentByTag("amountSelector");
	}

	private static int colour(ProductAmountSelecterFrag f, int button) {
		// Each click changes the amount view's background, which must be a ColorDrawable for the
		// colour to be read here.
		f.getView().findViewById(button).performClick();
		return ((ColorDrawable) f.amountView.getBackground()).getColor();
	}

	/** A finger swipe through the window at the bottom of the section background, below the grid. */
	private void swipe(float fromX, float toX) {
		// Events go to the decor view, so the whole window's touch handling sees them, not just
		// the background view.
		View bg = a.findViewById(R.id.background_id), root = a.getWindow().getDecorView();
		int[] at = new int[2];
		bg.getLocationInWindow(at);
		// Window coordinates 10 px above the background's bottom edge, below the grid.
		float y = at[1] + bg.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, one midway move and up, spaced 50 ms apart, make a horizontal fling from fromX to
		// toX.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void registeredUserBrowsesSectionsAndGetsListSelector() throws Exception {
		newRegisteredUser("1234");
		start();
		// The list selector is a support fragment, found by its tag in the support fragment
		// manager.
		ShoppinglistSelecterFrag sel = (ShoppinglistSelecterFrag) a.getSupportFragmentManager().findFragmentByTag("shoppinglistSelector");
		sel.newButton.performClick();
		// Checked straight after the click, before the looper runs, so creating a list must not
		// show a progress dialog.
		assertFalse(busy());
		until(() -> grid().getAdapter() != null);
		FancyCoverFlow flow = (FancyCoverFlow) a.findViewById(R.id.fancyCoverFlow);
		// The cover flow offers four sections, with the icons for sections 0 and 3 at the ends.
		assertEquals(4, flow.getAdapter().getCount());
		assertEquals(R.drawable.section_icon_0, flow.getAdapter().getItem(0));
		assertEquals(R.drawable.section_icon_3, flow.getAdapter().getItem(3));
		until(() -> ShoppingListController.getInstance().getActiveShoppingList() != null
				&& sel.selectorButton.getText().toString().equals(ShoppingListController.getInstance().getActiveShoppingList().getName()));
		// The first list's ID is kept so that the second click can be shown to make a different
		// list.
		int first = ShoppingListController.getInstance().getActiveShoppingListID();
		sel.newButton.performClick();
		// Waits for the selector dialog to close after the second click.
		until(() -> sel.getDialog() == null);
		assertNotEquals(first, ShoppingListController.getInstance().getActiveShoppingListID());
		select(3);
		gridNames("Bread;Cakes & biscuits;");
		// Only the first category of this section has a product on sale.
		assertEquals(View.VISIBLE, cell(grid(), 0).findViewById(R.id.imageView_onSaleIcon).getVisibility());
		assertEquals(View.GONE, cell(grid(), 1).findViewById(R.id.imageView_onSaleIcon).getVisibility());
		// A left-to-right swipe moves to the neighbouring section, and the opposite swipe comes
		// back.
		swipe(40, 280);
		gridNames("Milk;Cheese;");
		swipe(280, 40);
		gridNames("Bread;Cakes & biscuits;");
	}

	@Test
	public void searchShowsMatchingProductsAndBackReturnsToCoverFlow() throws Exception {
		newRegisteredUser("1234");
		open();
		((TextView) a.findViewById(R.id.autoCompleteTextView_id)).setText("apple");
		// With text entered, this button starts the search; 3 products match "apple".
		a.findViewById(R.id.annullerbutton_id).performClick();
		ListView list = productList();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Pink Lady apples", text(list.getAdapter().getView(0, null, list), R.id.item_name));
		// Back must remove the list fragment and show the cover flow again, not finish the
		// activity.
		a.onBackPressed();
		until(() -> a.getFragmentManager().findFragmentById(R.id.background_id) == null);
		assertTrue(a.findViewById(R.id.fancyCoverFlow).isShown());
		assertFalse(a.isFinishing());
	}

	@Test
	public void categoryDrillDownReachesProductsAndAllProductsOfTheCategory() throws Exception {
		newRegisteredUser("1234");
		open();
		View s = openCategory(1, 0);
		GridView subs = (GridView) s.findViewById(R.id.gridView1);
		assertEquals("Apples & pears;Citrus;", names(subs.getAdapter()));
		// The sale icon can appear after the cell is first drawn, so it is waited for rather than
		// asserted at once.
		until(() -> cell(subs, 0).findViewById(R.id.imageView_onSaleIcon).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cell(subs, 1).findViewById(R.id.imageView_onSaleIcon).getVisibility());
		// This subcategory has no sub-subcategories, so its two range cells appear directly and
		// the sub-subcategory row stays hidden.
		cell(subs, 1).performClick();
		until(() -> count((HListView) s.findViewById(R.id.gridView3)) == 2);
		assertEquals(View.GONE, s.findViewById(R.id.gridView2).getVisibility());
		HListView products = drillToPinkLady(s);
		// Position 1's view, the all-products cell, is handed in as the view to reuse. The next
		// asserts show that getView shows the name again and hides the search icon for a product.
		View pinkLady = products.getAdapter().getView(0, products.getAdapter().getView(1, null, products), products);
		assertEquals(View.VISIBLE, pinkLady.findViewById(R.id.item_name).getVisibility());
		assertEquals(View.GONE, pinkLady.findViewById(R.id.search_icon_id).getVisibility());
		assertEquals("Pink Lady apples", text(pinkLady, R.id.item_name));
		assertTrue(text(pinkLady, R.id.item_price).startsWith("22.00 - 25.00"));
		assertEquals(View.VISIBLE, pinkLady.findViewById(R.id.imageView_onSaleIcon).getVisibility());
		// The search icon on the all-products cell lists every product of the category, which is 3
		// here.
		cell(products, 1).findViewById(R.id.search_icon_id).performClick();
		assertEquals(3, productList().getAdapter().getCount());
		// A category added locally with no known image makes getCategoryImage return 0.
		CategoryController.getInstance().getCategories().add(new Category(new JSONObject("{categoryID:99,parentCategoryID:0,sectionID:1,name:New}")));
		assertEquals(0, CategoryController.getInstance().getCategoryImage(99, a));
	}

	@Test
	public void aRejectedAddIsToldInAToast() throws Exception {
		newRegisteredUser("1234");
		open();
		ViewGroup s = (ViewGroup) openCategory(1, 0);
		HListView products = drillToPinkLady(s);
		// Lets every request already under way finish before the list is deleted behind the app's
		// back.
		awaitAnswers();
		// Deletes the active list directly on the web service, so each later add is rejected.
		HttpURLConnection c = (HttpURLConnection) new URL(App.getResString(R.string.web_service_url) + "shoppinglist/"
				+ ShoppingListController.getInstance().getActiveShoppingListID()).openConnection();
		c.setRequestMethod("DELETE");
		assertEquals(200, c.getResponseCode());
		cell(products, 0).performClick();
		until(() -> "Some other error".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast stops the next wait from passing on the toast just shown.
		ShadowToast.reset();
		// The products row is hidden after the tap, so the drill-down is repeated to reach the
		// cell again.
		cell(drillToPinkLady(s), 0).performLongClick();
		amountSelector().amountView.performClick();
		until(() -> "Some other error".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		cell(products, 1).findViewById(R.id.search_icon_id).performClick();
		ListView list = productList();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		until(() -> "Some other error".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tapAddsOneAndTheAmountSelectorAddsTheChosenNumber() throws Exception {
		newRegisteredUser("1234");
		open();
		ViewGroup s = (ViewGroup) openCategory(1, 0);
		HListView products = drillToPinkLady(s);
		// The child count is kept so that the two views the tap adds can be seen appear and then
		// go away.
		int views = s.getChildCount();
		cell(products, 0).performClick();
		assertEquals(views + 2, s.getChildCount());
		// The two added views are gone once the tap's add has reached the server with quantity 1.
		until(() -> quantity(1) == 1 && s.getChildCount() == views);
		assertEquals(View.GONE, products.getVisibility());
		cell(drillToPinkLady(s), 0).performLongClick();
		ProductAmountSelecterFrag f = amountSelector();
		// The first plus click gives one background colour and the second another, while minus
		// brings the first back.
		assertEquals(0xFFFFFF00, colour(f, R.id.plus_button));
		assertEquals(0xFFFFFFFF, colour(f, R.id.plus_button));
		assertEquals(0xFFFFFF00, colour(f, R.id.minus_button));
		f.amountView.performClick();
		// The total goes from 1 to 3, so the selector added 2.
		until(() -> quantity(1) == 3 && a.getFragmentManager().findFragmentByTag("amountSelector") == null);
		cell(products, 1).findViewById(R.id.search_icon_id).performClick();
		ListView list = productList();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		until(() -> quantity(2) == 1);
		// Called through the listener itself, since ListView item long clicks are not fired by a
		// plain view call here.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		f = amountSelector();
		f.getView().findViewById(R.id.plus_button).performClick();
		f.amountView.performClick();
		f.getView().performClick();
		// Runs the fragment transactions left pending by the clicks before waiting for the total
		// of 3 and the added-to-list toast.
		a.getFragmentManager().executePendingTransactions();
		until(() -> quantity(2) == 3 && getString(R.string.product_added_to_shoplist).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void positionZeroShowsFavouritesToRegisteredAndSectionZeroToTrialUsers() throws Exception {
		newRegisteredUser("1234");
		Result r = new Result();
		// One Result is shared, so two successes mean both the list setup and the add finished.
		ShoppingListController.getInstance().setupCurrentShoppingList(r);
		waitFor(r::ended);
		ShoppingListController.getInstance().addProductToList(new Product(12, "", "", 1.0, 4, 24), 1, r);
		waitFor(() -> r.successes == 2);
		open();
		// For a registered user, position 0 shows the favourites, which here is the one product
		// added just before.
		gridNames("Milk;");
		trialUser();
		// Opening again after the trial sign-up shows the trial start-up alert, and position 0
		// shows the categories of section 0.
		open();
		assertEquals(getString(R.string.Trial_user_startup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		until(() -> names(grid().getAdapter()).startsWith("Apples & pears;Citrus;"));
		// The alert's positive button starts user creation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(CreateUser.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static String getString(int id) {
		return App.getContext().getString(id);
	}

	@Test
	public void trialUserSalesAreHiddenBehindThePrompt() throws Exception {
		trialUser();
		open();
		AlertDialog startup = ShadowAlertDialog.getLatestAlertDialog();
		// For a trial user the first product cell stays hidden, and a second alert is shown
		// instead of the start-up one.
		assertEquals(View.GONE, cell(drillToPinkLady(openCategory(1, 0)), 0).getVisibility());
		assertNotSame(startup, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(getString(R.string.Trial_sales), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emptySearchAndEmptyCategoryGiveToasts() throws Exception {
		newRegisteredUser("1234");
		open();
		// With empty search text the click only gives a toast, and the button keeps its search
		// label.
		a.findViewById(R.id.annullerbutton_id).performClick();
		assertEquals(getString(R.string.hint_is_missing), ShadowToast.getTextOfLatestToast());
		assertEquals(getString(R.string.search), ((TextView) a.findViewById(R.id.annullerbutton_id)).getText().toString());
		// The real sleep and then 500 ms of looper time let any delayed search run. No product
		// list must have been loaded.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNull(ProductController.getInstance().getProducts());
		GridView subs = (GridView) openCategory(3, 1).findViewById(R.id.gridView1);
		assertEquals("Biscuits;Cakes;", names(subs.getAdapter()));
		// The second subcategory here has no products, so opening it gives the empty-category
		// toast.
		cell(subs, 1).performClick();
		until(() -> getString(R.string.category_is_empty).equals(ShadowToast.getTextOfLatestToast()));
	}
}
