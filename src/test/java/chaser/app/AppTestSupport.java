package chaser.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ChainStoreController;
import chaser.app.controllers.ProductController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.controllers.WebServiceClient;
import chaser.app.util.IDCalculater;
import webservice.WebServiceStandIn;

/** Starts the web service stand-in, forgets the app's singletons between tests and waits on the main looper. */
public abstract class AppTestSupport {

	@Before
	public void startWebServiceAndResetSingletons() throws Exception {
		WebServiceStandIn.start(App.getResString(R.string.web_service_url));
		for (Class<?> c : new Class<?>[] { UserController.class, ProductController.class, CategoryController.class,
				ChainStoreController.class, ShoppingListController.class, IDCalculater.class, SubCategoryViewFrag.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (web service answers arrive on it), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Whether a progress dialog is showing. */
	public static boolean busy() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Lets the answers to requests still under way arrive now: in this test, not in the next one. */
	@After
	public void awaitAnswers() throws Exception {
		Field f = WebServiceClient.class.getDeclaredField("client");
		f.setAccessible(true);
		Object client = f.get(null);
		f = client.getClass().getDeclaredField("threadPool");
		f.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(client);
		for (int i = 0; i < 3; i++) {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return pool.getCompletedTaskCount() == pool.getTaskCount();
				}
			});
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first view of the type under v that shows the text. */
	public static View withText(View v, Class<? extends TextView> type, String text) {
		if (type.isInstance(v) && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A UIHandler that records how the call ended. */
	public static class Result extends UIHandler {
		public int successes;
		public String failure;

		@Override
		public void onSuccess() {
			successes++;
		}

		@Override
		public void onFailure(String error) {
			failure = error;
		}

		@Override
		public void onFailure(Throwable e, org.json.JSONObject errorResponse, String defaultErrorMessage) {
			failure = defaultErrorMessage;
		}

		@Override
		public void onFinish() {
		}

		public boolean ended() {
			return successes > 0 || failure != null;
		}
	}

	private static int users;

	/** Signs a new registered user up through the app's own controller (as CreateUser does). */
	public static String newRegisteredUser(String pin) throws Exception {
		final String email = "user" + (++users) + "_" + System.nanoTime() + "@example.com";
		final Result r = new Result();
		UserController.getInstance().createUser(email, pin, "30", "male", 0, 0, r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.ended();
			}
		});
		if (r.failure != null) {
			fail(r.failure);
		}
		return email;
	}
}
