/*
 * Runs the account screens end to end under Robolectric: the start screen, the trial user, sign-up
 * with and without a picked shopping area, log in, the forgotten pin, and field checks. Helpers
 * click buttons by their label, take the next activity launch and build that activity from its
 * intent, and use waitFor on conditions that turn true once asynchronous web-service replies
 * arrive. Emails get a nanoTime suffix so that users are unique.
 */
package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

	/**
	 * Resolves a string resource; the tests compare UI text with these values rather than with
	 * literals.
	 */
	static String s(int id) {
		return App.getResString(id);
	}

	/**
	 * Finds a Button under the decor view whose text equals the resource string and clicks it, so
	 * tests reach buttons by label rather than by id.
	 */
	static void click(Activity a, int text) {
		withText(a.getWindow().getDecorView(), Button.class, s(text)).performClick();
	}

	/**
	 * The one-element array lets the anonymous callable pass the intent out.
	 * getNextStartedActivity also removes the intent it returns, so successive calls take the
	 * launches in order.
	 */
	static Intent started(final Activity a) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		return i[0];
	}

	static void waitError(final TextView v, final int error) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getError() != null && s(error).equals(v.getError().toString());
			}
		});
	}

	/**
	 * Checks that the intent targets the expected activity, then builds it from that intent and
	 * runs it through setup, so it is created and resumed.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static StartScreenActivity start() {
		return Robolectric.buildActivity(StartScreenActivity.class).setup().get();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void tryNowOpensFindProductAsTrialUser() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.try_now);
		FindProductActivity f = open(FindProductActivity.class, started(a));
		assertTrue(UserController.getInstance().getIsTempUser());
		// A trial startup dialog must be showing, and its positive button must lead on to sign-up.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.Trial_user_startup), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button launches CreateUser from FindProductActivity, not from the
		// start screen.
		open(CreateUser.class, started(f));
	}

	@Test
	public void signUpUpgradesTrialUserWithShoppingArea() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.try_now);
		// Takes the FindProductActivity launch so that the next call sees the sign-up launch.
		started(a);
		// Kept to prove that sign-up upgrades this same user rather than creating a new one.
		int trialID = UserController.getInstance().getUserID();
		click(a, R.string.sign_up);
		CreateUser c = open(CreateUser.class, started(a));
		// The nanoTime suffix keeps the email unique across runs against the same service.
		type(c, R.id.signup_email, "new" + System.nanoTime() + "@example.com");
		type(c, R.id.signup_pin, "1234");
		type(c, R.id.signup_age, "30");
		click(c, R.string.choose_area);
		Intent mapIntent = started(c);
		MapActivity m = open(MapActivity.class, mapIntent);
		MapFragment mf = (MapFragment) m.getFragmentManager().findFragmentById(R.id.map_pick);
		View map = mf.getView();
		// Dispatches a single up event at a quarter of the map view's width and height as the tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 4f, map.getHeight() / 4f, 0));
		m.findViewById(R.id.map_save_button).performClick();
		assertTrue(m.isFinishing());
		// The one marker MapActivity keeps gives the expected point.
		LatLng area = mf.getMap().getMarkers().get(0).getPosition();
		assertTrue(area.latitude != 0 && area.longitude != 0);
		// Robolectric does not deliver activity results on its own, so the map's result code and
		// intent are passed to CreateUser by hand.
		shadowOf(c).receiveResult(mapIntent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		click(c, R.string.Create_user);
		open(FindProductActivity.class, started(c));
		UserController u = UserController.getInstance();
		assertEquals(trialID, u.getUserID());
		assertFalse(u.getIsTempUser());
		assertTrue(u.hasShoppingArea());
		// The stored location must match the picked point to within 1e-9 in each coordinate.
		assertEquals(area.latitude, u.getLocation().latitude, 1e-9);
		assertEquals(area.longitude, u.getLocation().longitude, 1e-9);
	}

	static LoginActivity login() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.log_in);
		return open(LoginActivity.class, started(a));
	}

	/**
	 * Clears the default preferences and then calls startWebServiceAndResetSingletons, so no
	 * controller keeps state from before the clear.
	 */
	void logOut() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().clear().commit();
		startWebServiceAndResetSingletons();
	}

	/** A registered user with a shopping area, logged out. */
	String userWithArea() throws Exception {
		String email = newRegisteredUser("4321");
		final Result r = new Result();
		// The argument order matters: the login test below expects latitude 55.7 and longitude
		// 12.5 from this call, so 12.5 is the longitude and 55.7 the latitude.
		UserController.getInstance().updateLocation(12.5, 55.7, r);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return r.ended();
			}
		});
		// Logging out only after the update has ended means the area is already stored for this
		// user.
		logOut();
		return email;
	}

	/**
	 * Lets time pass before checks that nothing more happens, such as a second launch arriving
	 * after a late reply.
	 */
	static void idle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	@Test
	public void logInOpensFindProductOnceWithShoppingArea() throws Exception {
		String email = userWithArea();
		LoginActivity l = login();
		type(l, R.id.email, email);
		type(l, R.id.password, "4321");
		click(l, R.string.log_in);
		open(FindProductActivity.class, started(l));
		UserController u = UserController.getInstance();
		assertTrue(u.hasShoppingArea());
		assertEquals(55.7, u.getLocation().latitude, 1e-9);
		assertEquals(12.5, u.getLocation().longitude, 1e-9);
		idle(500);
		// No further launch may follow within 500 ms, so a login starts FindProductActivity only
		// once.
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void forgotPinSendsNewPinOrShowsUnknownEmail() throws Exception {
		// A known email must get the new-pin toast; an unknown one must get an error on the field
		// instead.
		String email = newRegisteredUser("1111");
		LoginActivity l = login();
		type(l, R.id.forgetEmail, email);
		click(l, R.string.send_new_pin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(s(R.string.email_with_new_pin_send), ShadowToast.getTextOfLatestToast());
		type(l, R.id.forgetEmail, "nobody" + System.nanoTime() + "@example.com");
		click(l, R.string.send_new_pin);
		waitError((TextView) l.findViewById(R.id.forgetEmail), R.string.email_dosnt_exist);
	}

	/**
	 * Returns null when the field shows no error.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static void fill(Activity a, String email, String pin, String age) {
		type(a, R.id.signup_email, email);
		type(a, R.id.signup_pin, pin);
		type(a, R.id.signup_age, age);
	}

	@Test
	public void signUpChecksFieldsOnFocusLossAndSubmit() throws Exception {
		// Registered first so that its email can be checked as already in use.
		String taken = newRegisteredUser("1234");
		CreateUser c = Robolectric.buildActivity(CreateUser.class).setup().get();
		View email = c.findViewById(R.id.signup_email), pin = c.findViewById(R.id.signup_pin), age = c.findViewById(R.id.signup_age);
		fill(c, "no-email", "123", "7");
		// Moving focus on from a field checks that field, so each focus change below checks the
		// field just left: email, then pin, then age.
		email.requestFocus();
		pin.requestFocus();
		// The email message is compared with a literal, not with a resource.
		assertEquals("Invalid email", error(c, R.id.signup_email));
		age.requestFocus();
		assertEquals(s(R.string.pin_code_too_short), error(c, R.id.signup_pin));
		email.requestFocus();
		assertEquals(s(R.string.age_invalid), error(c, R.id.signup_age));
		// On submit, every empty field reports Field_required.
		fill(c, "", "", "");
		click(c, R.string.Create_user);
		for (int id : new int[] { R.id.signup_email, R.id.signup_pin, R.id.signup_age }) {
			assertEquals(s(R.string.Field_required), error(c, id));
		}
		// Pin 12345 is too long and age 121 is invalid. With pin 1234 and age 8 both pass, and age
		// 120 passes too, so ages 8 and 120 are accepted while 7 and 121 fail.
		fill(c, "", "12345", "121");
		click(c, R.string.Create_user);
		assertEquals(s(R.string.pin_code_too_long), error(c, R.id.signup_pin));
		assertEquals(s(R.string.age_invalid), error(c, R.id.signup_age));
		fill(c, "", "1234", "8");
		click(c, R.string.Create_user);
		assertNull(error(c, R.id.signup_pin));
		assertNull(error(c, R.id.signup_age));
		fill(c, "", "1234", "120");
		click(c, R.string.Create_user);
		assertNull(error(c, R.id.signup_age));
		type(c, R.id.signup_email, taken);
		email.requestFocus();
		pin.requestFocus();
		// The taken-email check needs the server, so its error arrives asynchronously.
		waitError((TextView) email, R.string.email_alrdy_in_use);
		click(c, R.string.Create_user);
		// Submitting clears the email error first; the server check then sets it again, and no
		// activity may start afterwards.
		assertNull(error(c, R.id.signup_email));
		waitError((TextView) email, R.string.email_alrdy_in_use);
		idle(300);
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void signUpWithoutAreaCreatesNewUserAndShowsTerms() throws Exception {
		StartScreenActivity a = start();
		click(a, R.string.sign_up);
		CreateUser c = open(CreateUser.class, started(a));
		click(c, R.string.terms_and_conditions_title);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.terms_and_conditions), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) gives the dialog's dismissal one pass before the check that it is gone.
		idle(0);
		assertFalse(d.isShowing());
		click(c, R.string.choose_area);
		// A cancelled map result with no data must show the coordinate-saving error toast.
		shadowOf(c).receiveResult(started(c), Activity.RESULT_CANCELED, null);
		assertEquals(s(R.string.error_saving_coordinates), ShadowToast.getTextOfLatestToast());
		fill(c, "plain" + System.nanoTime() + "@example.com", "5678", "40");
		click(c, R.string.Create_user);
		open(FindProductActivity.class, started(c));
		// Checked after the launch, so this is the toast shown for the newly created user.
		assertEquals(s(R.string.user_created), ShadowToast.getTextOfLatestToast());
		UserController u = UserController.getInstance();
		assertTrue(u.isUserLoggedIn());
		assertFalse(u.getIsTempUser());
		// No area was picked, so the new user has none.
		assertFalse(u.hasShoppingArea());
	}

	@Test
	public void logInChecksFieldsAndWrongPin() throws Exception {
		String email = newRegisteredUser("2468");
		// Logged out so that the login starts with no current user.
		logOut();
		LoginActivity l = login();
		type(l, R.id.email, "no-at-sign");
		type(l, R.id.password, "123");
		// An email without an at sign is invalid and a three-digit pin is too short.
		click(l, R.string.log_in);
		assertEquals(s(R.string.error_invalid_email), error(l, R.id.email));
		assertEquals(s(R.string.pin_code_too_short), error(l, R.id.password));
		type(l, R.id.email, "");
		type(l, R.id.password, "12345");
		click(l, R.string.log_in);
		assertEquals(s(R.string.Field_required), error(l, R.id.email));
		// An empty email is required and a five-digit pin is too long, so a valid pin has exactly
		// four digits.
		assertEquals(s(R.string.pin_code_too_long), error(l, R.id.password));
		type(l, R.id.email, email);
		type(l, R.id.password, "1357");
		click(l, R.string.log_in);
		assertNull(error(l, R.id.email));
		// Only the server can reject the wrong pin, so the error arrives asynchronously and the
		// user stays logged out.
		waitError((TextView) l.findViewById(R.id.password), R.string.Incorrect_password);
		assertFalse(UserController.getInstance().isUserLoggedIn());
		type(l, R.id.password, "2468");
		((TextView) l.findViewById(R.id.password)).onEditorAction(R.id.login);
		open(FindProductActivity.class, started(l));
		assertTrue(UserController.getInstance().isUserLoggedIn());
		// This user never set an area, so none is loaded at login.
		assertFalse(UserController.getInstance().hasShoppingArea());
		idle(300);
		assertNull(shadowOf(l).getNextStartedActivity());
	}
}
