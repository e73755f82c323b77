package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import chaser.app.controllers.UserController;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	static String s(int id) {
		return App.getResString(id);
	}

	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void click(Activity a, int text) {
		button(a.getWindow().getDecorView(), s(text)).performClick();
	}

	static Intent started(final Activity a) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return i[0];
	}

	static void waitError(final TextView v, int error) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getError() != null;
			}
		});
		assertEquals(s(error), v.getError().toString());
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static StartScreenActivity start() {
		return Robolectric.buildActivity(StartScreenActivity.class).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void tryNowOpensFindProductAsTrialUser() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.try_now);
		open(FindProductActivity.class, started(a));
		assertTrue(UserController.getInstance().getIsTempUser());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.Trial_user_startup), shadowOf(d).getMessage().toString());
	}

	@Test
	public void signUpUpgradesTrialUserWithShoppingArea() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.try_now);
		started(a);
		int trialID = UserController.getInstance().getUserID();
		click(a, R.string.sign_up);
		CreateUser c = open(CreateUser.class, started(a));
		type(c, R.id.signup_email, "new" + System.nanoTime() + "@example.com");
		type(c, R.id.signup_pin, "1234");
		type(c, R.id.signup_age, "30");
		click(c, R.string.choose_area);
		Intent mapIntent = shadowOf(c).getNextStartedActivityForResult().intent;
		MapActivity m = open(MapActivity.class, mapIntent);
		View map = m.getFragmentManager().findFragmentById(R.id.map_pick).getView();
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 4f, map.getHeight() / 4f, 0));
		click(m, R.string.map_save);
		assertTrue(m.isFinishing());
		shadowOf(c).receiveResult(mapIntent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		click(c, R.string.Create_user);
		open(FindProductActivity.class, started(c));
		UserController u = UserController.getInstance();
		assertEquals(trialID, u.getUserID());
		assertFalse(u.getIsTempUser());
		assertTrue(u.hasShoppingArea());
		System.out.println("LOC " + u.getLocation());
	}
}
