/*
 * Tests sending a shopping list by SMS and the tab bar. openSend() signs up a user, fills a list
 * and reaches the send screen through the shopping list screen's menu dialog. pick() answers the
 * contact picker with a fake phone cursor, and the tests check the SMS intent's number and body
 * and whether the contact is saved for a fresh send screen. The tab-bar test clicks each tab in
 * each of three host screens.
 */
package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UserController;

@RunWith(RobolectricTestRunner.class)
public class SendAndTabBarTest extends AppTestSupport {

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call sees only what happened
	 * since the last one; null means nothing was started.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The send screen, reached through the shopping list screen's menu. */
	static SendMessageFragment openSend() throws Exception {
		newRegisteredUser("1234");
		final Result r = new Result();
		// The location is set and shopping by location is turned on before the list is built.
		UserController.getInstance().updateLocation(12.56, 55.68, r);
		UserController.getInstance().setShoppingLocation(true);
		// Product 16 is added twice and product 2 once. The list holds two products, one of them
		// with quantity 2, which the expected SMS text shows.
		SettingsJobsTest.listWith(16, 16, 2);
		ShoppingListActivity list = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShoppingListController.getInstance().getActiveShoppingList() != null
						&& ShoppingListController.getInstance().getActiveShoppingList().getListProducts().size() == 2;
			}
		});
		// The menu button is found by its visible text, and idling lets its dialog show before the
		// send entry is clicked.
		withText(list.getWindow().getDecorView(), Button.class, list.getString(R.string.menu)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(SendMessageFragment.class.getName(), send.getComponent().getClassName());
		return Robolectric.buildActivity(SendMessageFragment.class, send).setup().get();
	}

	static Intent pick(SendMessageFragment send, int resultCode) {
		send.findViewById(R.id.button).performClick();
		Intent picker = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.getData());
		Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
		// The cursor answers only what the lookup reads: moveToFirst always succeeds, the number
		// column is index 0 and every other column gives the name.
		shadowOf(send.getContentResolver()).setCursor(contact, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? 0 : 1;
			}

			@Override
			public String getString(int column) {
				return column == 0 ? "55512345" : "Anna";
			}

			@Override
			public void close() {
			}
		});
		// Delivers the picker's answer with the contact's URI. pick() returns the intent started
		// in reply, or null when nothing was started.
		shadowOf(send).receiveResult(picker, resultCode, new Intent().setData(contact));
		return shadowOf(send).getNextStartedActivity();
	}

	@Test
	public void pickedContactGetsListBySmsAndIsSaved() throws Exception {
		SendMessageFragment send = openSend();
		// The body greets the contact, names the list, groups the products by chain with any
		// quantity, and ends with the app's signature.
		String text = "Hello Anna, \nShopping list 1: \n \nFakta:\nGreek yoghurt - Hellas (2" + send.getString(R.string.quantity_label)
				+ "\n\nNetto:\nGranny Smith apples - Frugtgaarden\n\n" + send.getString(R.string.this_is_made_with_chaser_message);
		Intent sms = pick(send, Activity.RESULT_OK);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:55512345", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));

		// A fresh send screen without the list intent shows the saved contact as its second row,
		// and a click on it sends the same body.
		send = Robolectric.buildActivity(SendMessageFragment.class).setup().get();
		ListView contacts = (ListView) send.findViewById(R.id.listView);
		View row = contacts.getChildAt(1);
		assertEquals("Anna", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
		assertEquals("55512345", ((TextView) row.findViewById(R.id.contact_number)).getText().toString());
		row.performClick();
		sms = shadowOf(send).getNextStartedActivity();
		assertEquals("sms:55512345", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	@Test
	public void cancelledPickSendsAndSavesNothing() throws Exception {
		SendMessageFragment send = openSend();
		// A cancelled pick starts nothing, and a fresh send screen still lists only two entries.
		assertNull(pick(send, Activity.RESULT_CANCELED));
		send = Robolectric.buildActivity(SendMessageFragment.class).setup().get();
		assertEquals(2, ((ListView) send.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void tabBarOpensOtherScreensOnly() throws Exception {
		newRegisteredUser("1234");
		// The hosts follow the order of tabs, so tab t belongs to host t.
		Activity[] hosts = { Robolectric.buildActivity(FindProductActivity.class).setup().get(),
				Robolectric.buildActivity(ShoppingListActivity.class).setup().get(),
				Robolectric.buildActivity(EditProfileActivity.class).setup().get() };
		int[] tabs = { R.id.search_button, R.id.shoppinglist_button, R.id.settings_button };
		for (int h = 0; h < 3; h++) {
			for (int t = 0; t < 3; t++) {
				hosts[h].getFragmentManager().findFragmentById(R.id.fragment_menu_bar).getView().findViewById(tabs[t]).performClick();
				// Each tab starts its own screen except in the host it belongs to, where a click
				// starts nothing.
				assertEquals(h == t ? null : hosts[t].getClass().getName(), started(hosts[h]));
			}
		}
	}
}
