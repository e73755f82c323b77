/*
 * Checks that the package's launch intent resolves to the start screen, and that its sign-up and
 * log-in buttons start account creation and login in turn.
 */
package chaser.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends AppTestSupport {

	@Test
	public void launcherStartScreenOpensSignUpAndLogin() throws Exception {
		Intent launch = App.getContext().getPackageManager().getLaunchIntentForPackage("chaser.app");
		assertEquals(StartScreenActivity.class.getName(), launch.getComponent().getClassName());
		// The screen is started with the real launch intent, the same one a launcher would send.
		Activity start = Robolectric.buildActivity(StartScreenActivity.class, launch).setup().get();

		withText(start.getWindow().getDecorView(), Button.class, start.getString(R.string.sign_up)).performClick();
		assertEquals(CreateUser.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		withText(start.getWindow().getDecorView(), Button.class, start.getString(R.string.log_in)).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
