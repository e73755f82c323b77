/*
 * Collects a new user's email, four-character PIN, age, gender and an optional map location, then
 * registers the user through UserController. Each text field is validated when it loses focus, and
 * attemptCreate runs all three checks again before anything is sent. The email's availability is
 * checked through UserController twice: asynchronously whenever its format validates, and again
 * just before creation, where a success leads to createUser. Coordinates come back from
 * MapActivity through onActivityResult and stay 0.0 until then. Results arrive in UIHandler
 * callbacks, which show and dismiss the shared progress dialog and set field errors.
 */
package chaser.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.util.CustomProgressDialog;
import chaser.app.widget.SegmentedButton;

public class CreateUser extends ActionBarActivity {

    private EditText mAge;
    private EditText mEmail;
    private EditText mPinCode;
    private SegmentedButton mGender;
    private ProgressDialog progressDialog;
    /**
     * Holds this activity so the anonymous UIHandler callbacks, where this means the handler, can
     * pass it to CustomProgressDialog.
     */
    private Context context;
    /**
     * Coordinates sent with the new user; both stay 0.0 unless MapActivity returns a successful
     * result for request code 1.
     */
    private double lon=0.0;
    private double lat=0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);

        // Load Action Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Male/Female
        SegmentedButton buttons = (SegmentedButton) findViewById(R.id.signup_gender);
        buttons.clearButtons();
        context = this;
        // Added in this order, so createUser maps selected index 0 to male.
        buttons.addButtons(getString(R.string.male), getString(R.string.female));

        // User Data
        mEmail = (EditText) findViewById(R.id.signup_email);
        mPinCode = (EditText) findViewById(R.id.signup_pin);
        mAge = (EditText) findViewById(R.id.signup_age);
        // Same view as the local buttons above, kept in a field so createUser can read the
        // selection.
        mGender = (SegmentedButton) findViewById(R.id.signup_gender);
        // Validates on losing focus, so errors appear as the user moves between fields and not
        // only on submit.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean gainFocus) {
                if (!gainFocus) {
                    String email = mEmail.getText().toString();
                    validateEmail(email);
                }
            }
        });
        mPinCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean gainFocus) {
                if (!gainFocus) {
                    String pin = mPinCode.getText().toString();
                    validatePinCode(pin);
                }
            }
        });
        mAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean gainFocus) {
                if (!gainFocus) {
                    String age = mAge.getText().toString();
                    validateAge(age);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.creater_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Back To "Hej Chaser!" Screen
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate returns to the parent activity of this one.
            case android.R.id.home:
                // Logic for navigating back to home screen
                NavUtils.navigateUpFromSameTask(this);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    public void openMap(View v) {
        Intent myIntent = new Intent(CreateUser.this, MapActivity.class);
        // Request code 1 is the one onActivityResult accepts.
        startActivityForResult(myIntent, 1);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Any other outcome, including the user backing out of the map, shows the error toast and
        // leaves lat and lon unchanged.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            // A missing extra falls back to 0.0.
            this.lat =  data.getDoubleExtra(getString(R.string.latitude) ,0.0);
            this.lon = data.getDoubleExtra(getString(R.string.longitude),0.0);
        }else {
            Toast.makeText(App.getContext(),getString(R.string.error_saving_coordinates),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Check if the given email is used or not
     *
     * @param email
     */
    public  void isEmailFree(String email) {
        // The answer arrives later through the handler, so this method returns before the field's
        // error is set or cleared.
        UserController.getInstance().emailIsFree(email, new UIHandler() {
            @Override
            public void onSuccess() {
                mEmail.setError(null);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Any failure, whatever its errorMessage, is shown as the address already being in
                // use.
                mEmail.setError(getString(R.string.email_alrdy_in_use));
                mEmail.requestFocus();

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Checks if email is valid
     *
     * @param email
     */

    public boolean validateEmail(String email){
        // Returns true as soon as the format passes, before the availability check has answered; a
        // taken address only shows later as an error on the field.
        boolean valid = false;

        if (TextUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.Field_required));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError("Invalid email");
        } else {
            isEmailFree(email);
            valid = true;
        }

        return valid;
    }

    /**
     * Checks if pincode is valid
     *
     * @param pincode
     */
    public boolean validatePinCode(String pincode) {
        boolean valid = false;

        if (TextUtils.isEmpty(pincode)) {
            mPinCode.setError(getString(R.string.Field_required));
        }
        else if (pincode.length() < 4) {
            mPinCode.setError(getString(R.string.pin_code_too_short));
        }
        else if (pincode.length() > 4) {
            mPinCode.setError(getString(R.string.pin_code_too_long));
        } else {
            valid = true;
        }

        return valid;

    }

    /**
     * Accepts ages 8 through 120: 7 and 121 are rejected, and 0120 has four characters, becomes 0
     * and is rejected as well.
     */
    private boolean validateAge(String age) {
        boolean valid = false;

        if (TextUtils.isEmpty(age)) {
            mAge.setError(getString(R.string.Field_required));
        }

        else {
            // More than three digits is past 120, and may be past what an int holds.
            int Age = age.length() > 3 ? 0 : Integer.parseInt(age);
            if (Age > 120 || Age < 8) {
                mAge.setError(getString(R.string.age_invalid));
            }else{
                valid = true;
            }
        }

        return valid;

    }

    /**
     * Creates a user if user input matches, otherwise get errors
     *
     * @param v
     */
    public void attemptCreate(View v) {

        // Reset errors.
        mEmail.setError(null);
        // Errors are cleared first so that only this attempt's failures remain on the fields.
        mPinCode.setError(null);
        mAge.setError(null);

        // Store values at the time of the create attempt.
        String email = mEmail.getText().toString();
        String pincode = mPinCode.getText().toString();
        String age = mAge.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // All three checks run, so each bad field gets its error; they run age, PIN, email, so
        // focus ends on the last failing one, with email taking precedence over PIN and PIN over
        // age.
        if (!validateAge(age)) {
            focusView = mAge;
            cancel = true;
        }

        if (!validatePinCode(pincode)) {
            focusView = mPinCode;
            cancel = true;
        }

        if (!validateEmail(email)) {
            focusView = mEmail;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // This dialog is dismissed in onFailure and in onFinish below.
            CustomProgressDialog.getInstance(this).show();
            // Make sure the email is still free before creating the user.
            UserController.getInstance().emailIsFree(email, new UIHandler() {
                @Override
                public void onSuccess() {
                    // createUser shows the dialog again and sends the values read from the fields
                    // at that moment, not the ones validated above.
                    createUser();
                }

                @Override
                public void onFailure(String errorMessage) {
                    CustomProgressDialog.getInstance(context).dismiss();
                    mEmail.setError(getString(R.string.email_alrdy_in_use));
                    mEmail.requestFocus();
                }

                @Override
                public void onFinish() {
                    CustomProgressDialog.getInstance(context).dismiss();
                }
            });
        }
    }

    /**
     * Creates user from the given input information
     *
     */
    private void createUser() {
        String gender;
        // Any selection other than index 0 is sent as female.
        if (mGender.getSelectedButtonIndex() == 0){
            gender = "m";
        } else {
            gender = "f";
        }
        CustomProgressDialog.getInstance(this).show();

        UserController.getInstance().createUser(
                mEmail.getText().toString(),
                mPinCode.getText().toString(),
                mAge.getText().toString(),
                gender, lat, lon, new UIHandler() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(App.getContext(),
                                getString(R.string.user_created),
                                Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(CreateUser.this, FindProductActivity.class);

                        intent.putExtra("justStarted", true);

                        startActivity(intent);
                    }

                    @Override
                    public void onFinish() {
                        CustomProgressDialog.getInstance(context).dismiss();
                    }
                });
    }

    /**
     * Display Terms And Conditions
     *
     * @param v
     */

    public void onShowEULA(View v) {

        // Because it is not cancelable, only the close button, whose null listener just dismisses,
        // closes the dialog.
        AlertDialog ad = new AlertDialog.Builder(this).setMessage(getString(R.string.terms_and_conditions))
                .setIcon(R.drawable.icon).setTitle(getString(R.string.terms_and_conditions_title))
                .setPositiveButton(getString(R.string.close), null).setCancelable(false).create();
        ad.show();
    }
}
