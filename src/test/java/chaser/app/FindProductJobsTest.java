package chaser.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;
import chaser.app.model.Category;
import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class FindProductJobsTest extends AppTestSupport {

	private FindProductActivity a;

	private static void until(Callable<Boolean> c) throws Exception {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return c.call();
		});
	}

	private FindProductActivity open() throws Exception {
		Intent i = new Intent(App.getContext(), FindProductActivity.class).putExtra("justStarted", true);
		a = Robolectric.buildActivity(FindProductActivity.class, i).setup().get();
		return a;
	}

	private GridView grid() {
		return (GridView) a.findViewById(R.id.gridView1);
	}

	private String gridNames() throws Exception {
		until(() -> grid().getAdapter() != null);
		String s = "";
		for (int i = 0; i < grid().getAdapter().getCount(); i++) s += ((Category) grid().getAdapter().getItem(i)).getName() + ";";
		return s;
	}

	private void select(int pos) throws Exception {
		((FancyCoverFlow) a.findViewById(R.id.fancyCoverFlow)).setSelection(pos);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private static View cell(ViewGroup list, int i) {
		return list instanceof HListView ? ((ViewGroup) list.getChildAt(0)).getChildAt(i) : ((GridView) list).getAdapter().getView(i, null, list);
	}

	private static int quantity(int productID) throws Exception {
		InputStream in = new URL(App.getResString(R.string.web_service_url) + "shoppinglist/calculated/"
				+ ShoppingListController.getInstance().getActiveShoppingListID() + "/1,2,3").openStream();
		JSONArray l = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		for (int i = 0; i < l.length(); i++) if (l.getJSONObject(i).getInt("productID") == productID) return l.getJSONObject(i).getInt("quantity");
		return 0;
	}

	static long t0; static boolean dumped;
	static String dbg() throws Exception {
		if (t0 == 0) t0 = System.currentTimeMillis();
		if (!dumped && System.currentTimeMillis() - t0 > 5000) { dumped = true;
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState());
				for (StackTraceElement st : e.getValue()) System.out.println("   " + st);
			}
		}
		java.lang.reflect.Field f = ShoppingListController.class.getDeclaredField("shoppingListIDs"); f.setAccessible(true);
		InputStream in = new URL(App.getResString(R.string.web_service_url) + "shoppinglist/shoppinglists/" + UserController.getInstance().getUserID()).openStream();
		return ShadowToast.getTextOfLatestToast() + " " + f.get(ShoppingListController.getInstance()) + " server " + new Scanner(in, "UTF-8").useDelimiter("\\A").next() + " ";
	}

	@Test
	public void dbgLists() throws Exception {
		newRegisteredUser("1234");
		Result r = new Result();
		ShoppingListController.getInstance().setupCurrentShoppingList(r);
		waitFor(() -> r.ended());
		System.out.println("R " + r.successes + " " + r.failure + " " + dbg());
	}

	@Test
	public void registeredUserBrowsesSectionsAndGetsListSelector() throws Exception {
		newRegisteredUser("1234");
		open();
		FancyCoverFlow flow = (FancyCoverFlow) a.findViewById(R.id.fancyCoverFlow);
		assertEquals(4, flow.getAdapter().getCount());
		assertEquals(R.drawable.section_icon_0, flow.getAdapter().getItem(0));
		assertEquals(R.drawable.section_icon_2, flow.getAdapter().getItem(2));
		ShoppinglistSelecterFrag sel = (ShoppinglistSelecterFrag) a.getSupportFragmentManager().findFragmentByTag("shoppinglistSelector");
		until(() -> {System.out.println(dbg()+sel.selectorButton.getText()+" id "+ShoppingListController.getInstance().getActiveShoppingListID()+" "+UserController.getInstance().getUserID()+" "+UserController.getInstance().getApiKey()); return sel.selectorButton.getText().toString().startsWith("Shopping list");});
		int first = ShoppingListController.getInstance().getActiveShoppingListID();
		sel.newButton.performClick();
		until(() -> ShoppingListController.getInstance().getActiveShoppingListID() != first && sel.getDialog() == null);
		select(2);
		assertEquals("Milk;Cheese;", gridNames());
		select(3);
		assertEquals("Bread;Cakes & biscuits;", gridNames());
		assertEquals(View.VISIBLE, cell(grid(), 0).findViewById(R.id.imageView_onSaleIcon).getVisibility());
		assertEquals(View.GONE, cell(grid(), 1).findViewById(R.id.imageView_onSaleIcon).getVisibility());
	}
}
