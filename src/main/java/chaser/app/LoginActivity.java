/*
 * Login screen for an email and a four-character pin. attemptLogin checks both fields and marks
 * the bad ones with errors; only when both are valid does login run, with the sign-in button
 * disabled and a progress dialog shown until the controller answers. On success it opens
 * FindProductActivity with the justStarted extra, which makes that screen show its post-login
 * prompt once. A second form sends a new pin to an entered email through the same controller.
 */
package chaser.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.util.CustomProgressDialog;

/**
 * A login screen that offers login via email/pin code.
 */
public class LoginActivity extends Activity
         {
    private View ViewToAnimate;

    private Context context;
    private Context ctx;

    // UI references.
    private AutoCompleteTextView mEmailView; // email
    private AutoCompleteTextView mForgetEmailVeiw; // email

    private EditText mPasswordView; // pin kode
    private View mProgressView;
    private View mLoginFormView;
    private View mForgotPinFormView;
    /**
     * Assigned by showProgress(true) and dismissed by showProgress(false), so the calls must come
     * in that order.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ctx=this;
        // Turns on the up arrow, which onOptionsItemSelected answers with
        // NavUtils.navigateUpFromSameTask.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up the login form.
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email);

        context = this;

        mPasswordView = (EditText) findViewById(R.id.password);

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // A submit action from the keyboard, or IME_NULL from the Enter key, starts login;
                // returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });


        mLoginFormView = findViewById(R.id.login_form);
        mForgotPinFormView = findViewById(R.id.forgotPinForm);
        mForgetEmailVeiw= (AutoCompleteTextView) findViewById(R.id.forgetEmail);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Home is consumed here; any other item goes to the default handling, and its result is
        // passed on.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

/****************************************************
 *                  Login validation
 ****************************************************/

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid pin, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Pin is checked before email and each failure overwrites focusView, so when both fields
        // are bad both show errors but the email field takes focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (!validatePinCode(password)) {
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.Field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is non-null here, because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            login(email, password);
        }


    }
    /**
     * Only looks for "@": "a@" passes, while "user.example" fails.
     */
    private boolean isEmailValid(String email) {
        //If there is a need for e-mail validation, here is the place to do it.
        return email.contains("@");
    }

    /**
     * Shows or dismisses the progress dialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {

        // The dialog is created and shown in a single ProgressDialog.show call.
        if(show){
            progressDialog = ProgressDialog.show(this, "Loading", "Please Wait...");
        }else{
            progressDialog. dismiss();
        }
    }

    /**
     * The button stays disabled until onFinish, so repeated taps cannot start a second request
     * while one is pending.
     */
    public void login(String email, final String password) {

        showProgress(true);
        final Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setEnabled(false);
        UserController.getInstance().loginUser(email, password, new UIHandler() {
            @Override
            public void onSuccess() {

                Intent intent = new Intent(LoginActivity.this, FindProductActivity.class);
                // The extra is read by FindProductActivity; this activity is not finished, so it
                // stays behind the search screen.
                intent.putExtra("justStarted", true);
                LoginActivity.this.startActivity(intent);

            }

            @Override
            public void onFailure(String errorMessage) {

                // The error message is ignored: any failure is shown as an incorrect pin.
                mPasswordView.setError(getString(R.string.Incorrect_password));
                mPasswordView.requestFocus();

            }

            @Override
            public void onFinish() {
                // onFinish closes the dialog and re-enables the button after either outcome.
                showProgress(false);
                mEmailSignInButton.setEnabled(true);
            }
        });
    }

    /**
     * Sets the error on mPasswordView itself and accepts exactly four characters: "123" is too
     * short, "12345" too long, "1234" valid.
     */
    public boolean validatePinCode(String _pin) {

        boolean valid = false;

        if (TextUtils.isEmpty(_pin)) {
            mPasswordView.setError(getString(R.string.Field_required));
        } else if (_pin.length() < 4) {
            mPasswordView.setError(getString(R.string.pin_code_too_short));
        } else if (_pin.length() > 4) {
            mPasswordView.setError(getString(R.string.pin_code_too_long));
        } else {
            valid = true;
        }

        return valid;
    }
    public void forgetPin(View v){

        // The email is sent as typed, with no format check; any failure is shown on this field as
        // an unknown address.
        final String email = mForgetEmailVeiw.getText().toString();
        CustomProgressDialog.getInstance(this).show();
        UserController.getInstance().sendNewPin(email, new UIHandler() {
            @Override
            public void onSuccess() {
                // Uses the application context for the toast, not this activity.
                Toast.makeText(App.getContext(), getString(R.string.email_with_new_pin_send), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(String errorMessage) {

                    mForgetEmailVeiw.setError(getString(R.string.email_dosnt_exist));
                    mForgetEmailVeiw.requestFocus();
            }

            @Override
            public void onFinish() {

                // Closes the same shared dialog that was shown at the start of this method.
                CustomProgressDialog.getInstance(context).dismiss();
            }
        });


    }
}
