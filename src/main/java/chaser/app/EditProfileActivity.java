/*
 * Shows the settings screen for a signed-in user, or, for a temporary user, a reduced screen whose
 * one button leads to StartScreenActivity. For a full user it wires controls to change the PIN,
 * choose stores, enable and pick a shopping area, replay the introduction and log out, most of
 * which call UserController and report back with toasts. The store list and the introduction both
 * replace the same frame, one through the framework fragment manager and one through the support
 * manager, and onBackPressed pops whichever back stack has entries. A location chosen on the map
 * comes back through onActivityResult and is sent with updateLocation.
 */
package chaser.app;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chaser.app.controllers.SharedPrefsController;
import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;

public class EditProfileActivity extends ActionBarActivity implements MenuBarFrag.OnFragmentInteractionListener, StoresListFragment.OnFragmentInteractionListener {

    /**
     * Row for picking the shopping area; it is hidden with INVISIBLE, which keeps its space in the
     * layout, whenever the shopping area is off.
     */
    RelativeLayout chooseShoppingAreaLayout;
	TextView editProfile, chooseStores, newPin, enableShopArea, shopArea;
	CheckBox enableShopAreaButton;
	Button chooseStoresButton, chooseArea, logOut, intro, feedback;
	EditText newPinEdit;
	/**
	 * Holds this activity for use inside anonymous listeners and UIHandler callbacks, where this
	 * means the inner object.
	 */
	private Context context;
	Button savePin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Temporary users get only a button to StartScreenActivity; none of the view fields below
		// are assigned in that branch.
		if (UserController.getInstance().getIsTempUser()) {
			setContentView(R.layout.temp_settings);
            getSupportActionBar().hide();
			Button b = (Button) findViewById(R.id.button);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(EditProfileActivity.this,StartScreenActivity.class);
                    startActivity(intent);
				}
			});
		}else{
			setContentView(R.layout.activity_edit_profile);
            getSupportActionBar().hide();



            // Marks settings as the current tab by swapping the menu bar fragment's icons, relying
            // on that fragment's view already being created by setContentView.
            Fragment menuBar = getFragmentManager().findFragmentById(R.id.fragment_menu_bar);
            menuBar.getView().findViewById(R.id.search_button).
                    setBackgroundResource(R.drawable.tab_icon_search_gray);
            menuBar.getView().findViewById(R.id.settings_button).
                    setBackgroundResource(R.drawable.tab_icon_settings_yellow);

            chooseShoppingAreaLayout = (RelativeLayout) findViewById(R.id.choose_shopping_area_id);
            // Starts hidden when the user has no shopping area; the checkbox listener toggles it
            // afterwards.
            if(!UserController.getInstance().hasShoppingArea()) {
                chooseShoppingAreaLayout.setVisibility(View.INVISIBLE);
            }
            context = this;
			editProfile = (TextView) findViewById(R.id.edit_profile_id);
			chooseStores = (TextView) findViewById(R.id.choose_stores_text_id);
			newPin = (TextView) findViewById(R.id.new_pin_text_id);
			enableShopArea = (TextView) findViewById(R.id.enable_shopping_area_text_id);
			shopArea = (TextView) findViewById(R.id.choose_shopping_area_text_id);

			newPinEdit = (EditText) findViewById(R.id.new_pin_edit_id);
			savePin = (Button) findViewById(R.id.save_pin_button_id);
			chooseStoresButton = (Button) findViewById(R.id.choose_stores_button_id);
			chooseArea = (Button) findViewById(R.id.choose_shopping_area__button_id);
			logOut = (Button) findViewById(R.id.log_out_button_id);
			intro = (Button) findViewById(R.id.intro_button_id);
			feedback = (Button) findViewById(R.id.feedback_button_id);

			enableShopAreaButton = (CheckBox) findViewById(R.id.toggleButton);
            enableShopAreaButton.requestFocus();

            // The initial state comes from the stored hasLocation flag and is set before the
            // listener below is attached, so it does not call setShoppingLocation.
            enableShopAreaButton.setChecked(SharedPrefsController.getBoolValue("hasLocation"));


            savePin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
                    String pinCode = newPinEdit.getText().toString();

                    // Only exactly four characters are saved; any other length, shorter or longer,
                    // gets the same toast.
                    if(pinCode.length() == 4) {
                        persistPin(pinCode);
                    }else{
                        Toast toast = Toast.makeText(context,getString(R.string.to_many_digits),Toast.LENGTH_SHORT);
                        toast.show();
                    }
				}
			});
			chooseStoresButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goStoreView();
				}
			});

			chooseArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent startMapActivity = new Intent(EditProfileActivity.this,MapActivity.class);
					// Request code 1 matches the check in onActivityResult.
					startActivityForResult(startMapActivity, 1);
				}
			});

			logOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					logOutUser();
				}
			});

			intro.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Introduction:
					// ---------------------------------------------------------------------------------
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    IntroDialogFragment introFrag = new IntroDialogFragment();
                    // Replacing into the shared frame and adding to the support back stack lets
                    // onBackPressed remove the intro first.
                    ft.replace(R.id.frame_layout_id,introFrag);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
				}
			});

			feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			enableShopAreaButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    UserController.getInstance().setShoppingLocation(checked);
                    // Updates the setting and the row's visibility together, so the row always
                    // follows the checkbox.
                    chooseShoppingAreaLayout.setVisibility(checked == true ? View.VISIBLE : View.INVISIBLE);
                }
			});
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 updates the location; anything else, such as
        // leaving the map without choosing, shows an error toast.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            // Reads extras named lon and lat, each defaulting to 0.0, and passes longitude first;
            // the callbacks do nothing with the result.
            UserController.getInstance().updateLocation(data.getDoubleExtra("lon", 0.0),data.getDoubleExtra("lat", 0.0) , new UIHandler() {

                @Override
                public void onSuccess() {}

                @Override
                public void onFinish() {
                    return;
                }
            });

        }else{
            Toast toast = Toast.makeText(App.getContext(), "Fejl", Toast.LENGTH_LONG);
            toast.show();
        }

	}

	/**
	 * Clears the API key, user id, temporary flag and shopping location through UserController
	 * before leaving.
	 */
	private void logOutUser() {
		UserController.getInstance().setApiKey(null);
		UserController.getInstance().setUserID(0);
		UserController.getInstance().setIsTempUser(false);
		UserController.getInstance().setShoppingLocation(false);
		Intent sendIntent = new Intent(EditProfileActivity.this, FindProductActivity.class);
        sendIntent.putExtra("finish", true);
        // With CLEAR_TOP, if FindProductActivity is already in the task, the activities above it
        // are removed and that instance receives the intent carrying finish=true; this activity
        // then finishes as well.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sendIntent);	
		finish();
	}

	private void persistPin(String code) {
		InputMethodManager inputMethodManager = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the keyboard opened for the PIN field before sending the update.
		inputMethodManager.hideSoftInputFromWindow(newPinEdit.getWindowToken(), 0);
		UserController.getInstance().updateUser(code, new UIHandler() {

			@Override
			public void onSuccess() {
				// On success the field is emptied and focus moves to the label, off the edit
				// field.
				newPinEdit.setText("");
				newPin.requestFocus();
				Toast toast = Toast.makeText(context,getString(R.string.pin_has_been_saved),Toast.LENGTH_LONG);
				toast.show();

			}

			@Override
			public void onFailure(String errorMessage) {
				Toast toast = Toast.makeText(context,getString(R.string.pin_has_not_saved),Toast.LENGTH_LONG);
				toast.show();
				
			}

			@Override
			public void onFinish() {
				return;
			}
		});
	}

	private void goStoreView() {
        // Uses the framework fragment manager, whose back stack onBackPressed pops.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        StoresListFragment storesFrag = StoresListFragment.getInstance();
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.frame_layout_id, storesFrag);
        ft.commit();
	}

	/**
	 * Required by the implemented fragment listener interface; the call is ignored.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}

    @Override
    public void onBackPressed(){
        // Pops the intro (a support fragment) or the store list (a framework fragment) one at a
        // time, and closes the activity only when neither back stack has any left.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }else if(getFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }else{
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Required by the implemented fragment listener interface; the call is ignored.
     */
    @Override
    public void OnFragmentInteractionListener() {

    }
}
