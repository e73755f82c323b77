package chaser.app.controllers;

import android.net.Uri;
import android.util.Log;

import chaser.app.App;
import chaser.app.R;

import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages all the stuff that have to do with user accounts. Creating, updating,
 * logging in to an account etc ...
 */
public class UserController {

    // private stuff
    private static UserController instance = null;
    private int userID;
    private String apiKey;
    private double shoppingLocationLat;
    private double shoppingLocationLon;


    private final String PASSWORD_SALT_1 = "PASSWORD_SALT_1_PLACEHOLDER";
    private final String PASSWORD_SALT_2 = "PASSWORD_SALT_2_PLACEHOLDER";
    private boolean isTempUser = false;
    private boolean hasShoppingLocation = false;


    private UserController() {
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        SharedPrefsController.persistStringValue("apiKey", apiKey);
    }

    public void setShoppingLocation(Boolean shoppingLocation) {
        this.hasShoppingLocation = shoppingLocation;
        SharedPrefsController.persistBoolValue("hasLocation", shoppingLocation);
    }

    public void setShoppingLocationLon(double shoppingLocationLon) {
        this.shoppingLocationLon = shoppingLocationLon;
        SharedPrefsController.persistDoubleValue("LON", shoppingLocationLon);
    }

    public void setShoppingLocationLat(double shoppingLocationLat) {
        this.shoppingLocationLat = shoppingLocationLat;
        SharedPrefsController.persistDoubleValue("lat", shoppingLocationLat);

    }

    public void setUserID(int userID) {
        this.userID = userID;
        SharedPrefsController.persistIntValue("userID", userID);
    }

    public void setIsTempUser(boolean isTempUser) {
        this.isTempUser = isTempUser;
        SharedPrefsController.persistBoolValue("isTempUser", isTempUser);
    }

    /**
     * Hash a string, put two salt sticks to it then md5 it. the function is used to hash the
     * password before sending it to the webserver
     *
     * @param pin The pin code to hash
     * @return The md5 hash as a hex string, or null if hashing failed
     */
    private String encryptPassword(String pin) {
        String valueToEncrypt = PASSWORD_SALT_1 + pin + PASSWORD_SALT_2;
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] input = md.digest(valueToEncrypt.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(input.length * 2);
            // hex printing
            for (byte b : input) {
                sb.append(String.format("%02x", b & 0xff));
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            // not important but shouldn't happen
        } catch (NoSuchAlgorithmException e) {
            // shouldn't happen
        }
        return result;

    }

    public static UserController getInstance() {
        if (instance == null) {
            instance = new UserController();
        }
        return instance;
    }

    public String getApiKey() {
        if (apiKey == null) {
            apiKey = SharedPrefsController.getStringValue("apiKey");
        }

        return apiKey;
    }

    public int getUserID() {
        if (userID == 0) {
            userID = SharedPrefsController.getIntValue("userID");
        }
        return userID;
    }


    public boolean getIsTempUser() {
        isTempUser = SharedPrefsController.getBoolValue("isTempUser");
        return isTempUser;
    }

    public boolean hasShoppingArea() {
        hasShoppingLocation = SharedPrefsController.getBoolValue("hasLocation");
        return hasShoppingLocation;
    }

    /**
     * This method will check if a user is logged in
     *
     * @return true if user is logged in, otherwise false
     */
    public boolean isUserLoggedIn() {
        int userID = this.getUserID();
        String key = this.getApiKey();
        return userID != 0 && key != null;
    }

    /**
     * This method will try to log in a user against the webservice. If success then saves the
     * obtained api key in shared preferences. Otherwise it reports a failure.
     *
     * @param email    The email to log in
     * @param pinCode  The pin code corresponding to the email
     * @param uiHandle must provide onFailure(String) and onSuccess() methods
     */
    public void loginUser(String email, String pinCode, final UIHandler uiHandle) {
        JSONObject loginData = new JSONObject();
        try {
            loginData = loginData.put("email", email).put("password", encryptPassword(pinCode));
        } catch (JSONException e) {
            // shouldn't happen
        }


        WebServiceClient.post("user/login/", loginData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getBoolean("success")) {
                        // save his stuff
                        setUserID(Integer.parseInt(result.getString("userID")));
                        setApiKey(result.getString("api_key"));
                        // if login succeeded then its not a temp user
                        setIsTempUser(false);
                        // get location if there is one; success is reported once, after it
                        if (result.has("hasShoppingLocation")) {
                            setShoppingLocation(result.getBoolean("hasShoppingLocation"));
                            if(hasShoppingLocation == true) {
                                getLocation(uiHandle);
                            } else {
                                uiHandle.onSuccess();
                            }
                        } else {
                            uiHandle.onSuccess();
                        }

                    } else {
                        uiHandle.onFailure(App.getContext().getString(R.string.Could_not_login));
                    }
                } catch (JSONException e) {
                    uiHandle.onFailure(App.getContext().getString(R.string.Could_not_login));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandle.onFailure(e, errorResponse, App.getContext().getString(R.string.Could_not_login));
            }

            public void onFinish() {
                uiHandle.onFinish();
            }
        });
    }

    /*
     * Asks the webservice whether the given email is still free.
     */
    public void emailIsFree(String email, final UIHandler uiHandle) {
        WebServiceClient.get("user/isemailfree/" + Uri.encode(email), null, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(JSONObject items) {
                try {
                    if (items.getBoolean("success")) {
                        // success
                        uiHandle.onSuccess();
                    } else {
                        uiHandle.onFailure(App.getContext().getString(R.string.Connection_error));
                    }
                } catch (JSONException e1) {
                    uiHandle.onFailure(App.getContext().getString(R.string.Connection_error));
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandle.onFailure(e, errorResponse, App.getContext().getString(R.string.Connection_error));

            }

            public void onFinish() {
                uiHandle.onFinish();
            }
        });
    }

    /**
     * This method will create a user on the webservice without email, age or gender information.
     *
     * @param uiHandle Highest level error handling
     */
    public void tryNowUser(final UIHandler uiHandle) {

        WebServiceClient.post("user", null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject items) {


                try {
                    if (items.getBoolean("success")) {
                        //save his stuff
                        setUserID(Integer.parseInt(items.getString("userID")));
                        setApiKey(items.getString("api_key"));
                        setIsTempUser(true);

                        uiHandle.onSuccess();
                    } else {
                        uiHandle.onFailure(App.getContext().getString(R.string.Could_not_create_user));
                    }
                } catch (JSONException e1) {
                    uiHandle.onFailure(App.getContext().getString(R.string.Could_not_create_user));
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandle.onFailure(e, errorResponse, App.getContext().getString(R.string.Could_not_create_user));

            }

            public void onFinish() {
                uiHandle.onFinish();
            }

        });
    }

    /**
     * This method will send the user an new pin code
     *
     * @param email    The email to send the new pin code to
     * @param uiHandle Highest level error handling
     */
    public void sendNewPin(String email, final UIHandler uiHandle) {
        WebServiceClient.get("user/sendnewpassword/" + Uri.encode(email), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject items) {
                try {
                    if (items.getBoolean("success")) {
                        // success
                        uiHandle.onSuccess();
                    } else {
                        uiHandle.onFailure(App.getContext().getString(R.string.Connection_error));
                    }
                } catch (JSONException e) {
                    uiHandle.onFailure(App.getContext().getString(R.string.Connection_error));
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandle.onFailure(e, errorResponse, App.getContext().getString(R.string.Connection_error));
            }

            public void onFinish() {
                uiHandle.onFinish();
            }

        });
    }

    /**
     * Creates a user on the webservice. If success then the api_key is stored in shared
     * preferences.
     *
     * @param email    The email to create an user with
     * @param pinCode  The pincode to create an user with
     * @param age      The age to create an user with
     * @param gender   The gender to create an user with
     * @param lat      The latitude part for the location of the user
     * @param lon      The longitude part for the location of the user
     * @param uiHandle Highest level error handling
     */
    public void createUser(String email, String pinCode, String age, String gender,
                           double lat, double lon, final UIHandler uiHandle) {
        // start the request
        JSONObject userData = new JSONObject();

        try {
            userData = userData.put("email", email).put("password", encryptPassword(pinCode))
                    .put("age", age).put("gender", gender)
                    .put("shoppingLocationLat", lat).put("shoppingLocationLong", lon);
            // if current user has a temp user; update it instead of creating a new one
            if (UserController.getInstance().getIsTempUser()) {
                userData = userData.put("userID", UserController.getInstance().getUserID());
            }
        } catch (JSONException e) {
            // shouldn't happen
        }
        WebServiceClient.post("user", userData, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject items) {
                try {
                    if (items.getBoolean("success")) {
                        setUserID(Integer.parseInt(items.getString("userID")));
                        setApiKey(items.getString("api_key"));
                        setIsTempUser(false);

                        // get location if there is one
                        if (items.has("hasShoppingLocation")) {
                            setShoppingLocation(items.getBoolean("hasShoppingLocation"));
                            if(hasShoppingLocation == true) {
                                getLocation(uiHandle);
                            } else {
                                uiHandle.onSuccess();
                            }
                        } else {
                            uiHandle.onSuccess();
                        }

                    } else {
                        uiHandle.onFailure(App.getContext().getString(R.string.Could_not_create_user));
                    }
                } catch (JSONException e1) {
                    uiHandle.onFailure(App.getContext().getString(R.string.Could_not_create_user));
                }

            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandle.onFailure(e, errorResponse, App.getContext().getString(R.string.Could_not_create_user));
            }

            @Override
            public void onFinish() {
                uiHandle.onFinish();
            }

        });

    }

    /**
     * This method will get the users location and save it in the UserController
     *
     * @param uiHandle Highest level error handling
     */
    public void getLocation(final UIHandler uiHandle) {


        WebServiceClient.get("user/shoppinglocation/" + getUserID(), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray location) {
                try {

                    setShoppingLocationLat(Double.parseDouble(location.getString(0)));
                    setShoppingLocationLon(Double.parseDouble(location.getString(1)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uiHandle.onSuccess();

            }

            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObject) {
                uiHandle.onFailure(App.getContext().getString(R.string.Connection_error));

            }

            public void onFinish() {
                uiHandle.onFinish();
            }


        });

    }

    /**
     * This method will update the pin code on the action server. OnFinish should hide the progress
     * bar.
     *
     * @param pin      The new pin
     * @param uiHandle Highest level error handling
     */
    public void updateUser(String pin, final UIHandler uiHandle) {
        JSONObject updateData = new JSONObject();
        try {
            updateData = updateData.put("userID", getUserID())
                    .put("password", encryptPassword(pin))
                    .put("shoppingLocationLat", this.getLocation().latitude)
                    .put("shoppingLocationLong", this.getLocation().longitude);
        } catch (JSONException e) {
            // this shouldn't happen
            Log.d(e.getMessage(), "update create body in updateUser() failed");
        }

        WebServiceClient.put("user/", updateData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject items) {
                uiHandle.onSuccess();

            }

            @Override
            public void onFailure(Throwable e, JSONObject item) {
                uiHandle.onFailure(e, item, App.getContext().getString(R.string.Could_not_update_user_info));
                Log.d("update pin failed (big time)", String.valueOf(item));
            }

            public void onFinish() {
                uiHandle.onFinish();
            }

        });
    }

    /**
     * This method will update the location on the action server. OnFinish should hide the progress
     * bar.
     *
     * @param lon      The longitude of the new location
     * @param lat      The latitude of the new location
     * @param uiHandle Highest level error handling
     */
    public void updateLocation(double lon, double lat, final UIHandler uiHandle) {
        // save to shared prefs
        setShoppingLocationLat(lat);
        setShoppingLocationLon(lon);

        JSONObject updateData = new JSONObject();
        try {
            updateData = updateData.put("userID", getUserID())
                    .put("shoppingLocationLat", lat)
                    .put("shoppingLocationLong",  lon);
        } catch (JSONException e) {
            // this shouldn't happen
            Log.d(e.getMessage(), "update create body in updateUser() failed");
        }

        WebServiceClient.put("user/", updateData, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject items) {
                uiHandle.onSuccess();

            }

            @Override
            public void onFailure(Throwable e, JSONObject item) {
                uiHandle.onFailure(e, item, "Error");
                Log.d("update pin failed (big time)", String.valueOf(item));
            }

            public void onFinish() {
                uiHandle.onFinish();
            }

        });
    }

    /**
     * This metod will get the location that is stored in the shared preferences
     *
     * @return The location of the user
     */
    public LatLng getLocation() {
        shoppingLocationLat = SharedPrefsController.getDoubleValue("lat");
        shoppingLocationLon = SharedPrefsController.getDoubleValue("LON");
        return new LatLng(shoppingLocationLat, shoppingLocationLon);
    }
}
