package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import chaser.app.controllers.UserController;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTestSupport {

	private static void reset(Class<?> c) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Opens settings from the tab bar of the find-product screen. */
	private static EditProfileActivity openSettings() throws Exception {
		Activity find = Robolectric.buildActivity(FindProductActivity.class).setup().get();
		find.getFragmentManager().findFragmentById(R.id.fragment_menu_bar).getView().findViewById(R.id.settings_button).performClick();
		Intent i = shadowOf(find).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(EditProfileActivity.class, i).setup().get();
	}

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
		assertNull(settings.findViewById(R.id.save_pin_button_id));
		settings.findViewById(R.id.button).performClick();
		assertEquals(StartScreenActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPinOfFourIsSavedOtherLengthsGiveToast() throws Exception {
		String email = newRegisteredUser("1234");
		reset(UserController.class);
		final EditProfileActivity settings = openSettings();
		EditText pin = (EditText) settings.findViewById(R.id.new_pin_edit_id);
		pin.setText("123");
		settings.findViewById(R.id.save_pin_button_id).performClick();
		assertEquals(settings.getString(R.string.to_many_digits), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pin.setText("9876");
		settings.findViewById(R.id.save_pin_button_id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(settings.getString(R.string.pin_has_been_saved), ShadowToast.getTextOfLatestToast());
		assertFalse(login(email, "1234"));
		assertTrue(login(email, "9876"));
	}
}
