/*
 * The first screen, with one handler for each start option. tryNow creates a trial user through
 * UserController and, on success, opens FindProductActivity with the "justStarted" extra set to
 * true. SignUp opens CreateUser and Login opens LoginActivity.
 */
package chaser.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.util.CustomProgressDialog;

/**
 * Start view of the program. From here the user can sign up, log in, or try
 * the app right away.
 * 
 */
public class StartScreenActivity extends ActionBarActivity {

	private View mStartScreenView;
	/**
	 * Saved in onCreate so the callback closes the progress dialog for the same context that
	 * opened it.
	 */
	private Context contex;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		contex = this;
		setContentView(R.layout.activity_start_screen);
		mStartScreenView = findViewById(R.id.startScreenVeiw);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.start_screen, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// /All Buttons
	public void tryNow(View v) {

		CustomProgressDialog.getInstance(this).show();
		UserController.getInstance().tryNowUser(new UIHandler() {

			@Override
			public void onSuccess() {

				Intent intent = new Intent(StartScreenActivity.this,
						FindProductActivity.class);
				intent.putExtra("justStarted", true);
				startActivity(intent);

			}

			// Failure starts no activity; only onFinish runs and closes the progress dialog.
			@Override
			public void onFailure(String error) {
			}

			@Override
			public void onFinish() {
				CustomProgressDialog.getInstance(contex).dismiss();

			}
		});
	}

	public void SignUp(View v) {
		Intent myIntent = new Intent(this, CreateUser.class);
		startActivity(myIntent);
	}

	public void Login(View v) {
		Intent myIntent = new Intent(this, LoginActivity.class);
		startActivity(myIntent);
	}

}
