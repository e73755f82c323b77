/*
 * Keeps one shared, lazily created controller that holds the user's shopping-list IDs, which list
 * is active, that list's metadata and products, and the store combination chosen for it, and it
 * sends each list change to the web service through WebServiceClient. Each remote method builds a
 * JSON body or URL from the active list ID, and its JsonHttpResponseHandler reports back through
 * the caller's UIHandler with onSuccess or onFailure, followed by onFinish. The usual order is
 * setupCurrentShoppingList to load the IDs, getCurrentShoppingListMetadata to fill
 * activeShoppingList, getChainStores to fill the store combination, then
 * getCalculatedShoppingList, whose products drive the price, header and merged-list builders.
 * Amount unit names come from a raw JSON resource loaded into a static table on first use.
 */
package chaser.app.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chaser.app.App;
import chaser.app.R;
import chaser.app.ShoppingListActivity;
import chaser.app.ShoppingMapActivity;
import chaser.app.adapters.ShoppingListAdapterChaser;
import chaser.app.model.Product;
import chaser.app.model.ShoppingList;
import chaser.app.model.Store;
import chaser.app.model.StoreCombination;
import chaser.app.util.JsonHandler;

import com.commonsware.cwac.merge.MergeAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles shoppinglists for the activities
 * Responsibility also to navigate in UI and toggle between lists
 */
public class ShoppingListController {
    /**
     * Maps amountUnitID to unit name; it is null until the first getAmountUnitName or
     * SetupAmountUnits call fills it.
     */
    static HashMap<Integer, String> amountUnitTable;
    /**
     * Created on the first getInstance call and returned on every later one, so all screens share
     * the list state held below.
     */
    private static ShoppingListController instance = null;
    private final JsonHandler jsonHandler = new JsonHandler();
    /**
     * Null until setupCurrentShoppingList gets a response; deleteList, changeList, createNewList
     * and numberOfShoppingLists read it, so that call must have succeeded first. New lists are
     * inserted at the front.
     */
    private ArrayList<Integer> shoppingListIDs;
    /**
     * activeShoppingListIndex is the position of activeShoppingListID within shoppingListIDs; the
     * index survives a reload, and an ID of 0 means no list is active.
     */
    private int activeShoppingListID, activeShoppingListIndex;
    /**
     * Replaced only by getCurrentShoppingListMetadata, with ID and name, after which
     * getCalculatedShoppingList sets its products; until then it is null, and the methods that
     * walk its products need both calls to have run.
     */
    private ShoppingList activeShoppingList;
    /**
     * Filled by getChainStores; its selected chain store IDs decide which products are priced,
     * shown and sent in the text message.
     */
    private StoreCombination storeCombination = new StoreCombination();
    private ArrayList<Product> notFound = new ArrayList<>();



    private ShoppingListController() {
    }

    /**
     * Loads the table on the first call only; an ID absent from the resource gives null.
     */
    public  static String getAmountUnitName(int id){
        if(amountUnitTable == null){
            SetupAmountUnits();
        }
        return amountUnitTable.get(id);
    }

    public static ShoppingListController getInstance() {
        if (instance == null) {
            instance = new ShoppingListController();
        }
        return instance;
    }

    /**
     * Puts the glue only between values, e.g. [1, 3, 2] with "," gives "1,3,2"; an empty list
     * gives "" and a single value gives just that value.
     */
    public static String implodeArray(ArrayList<Integer> inputArray, String glueString) {

        String output = "";

        if (inputArray.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(inputArray.get(0));

            for (int i = 1; i < inputArray.size(); i++) {
                sb.append(glueString);
                sb.append(inputArray.get(i));
            }

            output = sb.toString();
        }

        return output;
    }

    /**
     * Each call replaces the table. The resource must be a JSON array of objects with amountUnitID
     * and name; a later duplicate ID overwrites the earlier name.
     */
    public static void SetupAmountUnits(){
        InputStream is = App.getContext().getResources().openRawResource(R.raw.amount_unit);
        // The table is assigned before parsing, so after an IOException or JSONException it stays
        // non-null with whatever entries were read, and getAmountUnitName will not load it again.
        amountUnitTable = new HashMap<>();
        try{
            // available() sizes the buffer to the whole resource, which the single read then
            // fills.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONArray jsonArray = new JSONArray(json);

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject amountUnit = jsonArray.getJSONObject(i);
                int id = amountUnit.getInt("amountUnitID");
                String name = amountUnit.getString("name");
                amountUnitTable.put(id,name);

            }
        }catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }





    /**
     * Empty until getChainStores has parsed a non-empty response.
     */
    public ArrayList<Store> getCurrentStores(){return storeCombination.getStores();}
    public ShoppingList getActiveShoppingList() {
        return activeShoppingList;
    }

    public int getActiveShoppingListID() {
        return activeShoppingListID;
    }

    /**
     * Only the ID changes; activeShoppingListIndex and activeShoppingList are left as they are.
     */
    public void setActiveShoppingListID(int activeShoppingListID) {
        this.activeShoppingListID = activeShoppingListID;
    }

    /**
     * Marks a single product of the active list as bought
     */
    public void buyProduct(Product p, final UIHandler uiHandler){
        // create json array
        JSONArray products = new JSONArray();
        // The single product goes at index 0, so the body has the same shape as the list overload:
        // shoppingListID plus a products array.
        try{
            products = products.put(0,jsonHandler.serializeProduct(p));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // pack the request body
        JSONObject body = new JSONObject();

        try{
            body = body.put("shoppingListID", activeShoppingListID).put("products",products);
        }catch(JSONException e){

        }
        // Dispatches to the JSONObject overload, which posts to shoppinglist/bought.
        buyProduct(body,uiHandler);

    }
    /**
     * Serializes the products in order into one products array, so a single request marks them
     * all; an empty list sends an empty array.
     */
    public void buyProduct(ArrayList<Product> productList, final UIHandler uiHandler){
        // create json array
        JSONArray products = new JSONArray();
        for(int i = 0; i < productList.size(); i++)
        {
            try{
                products = products.put(i,jsonHandler.serializeProduct(productList.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            // pack the request body
        JSONObject body = new JSONObject();
        try{
            body = body.put("shoppingListID", activeShoppingListID).put("products",products);
        }catch(JSONException e){

        }
        buyProduct(body,uiHandler);

    }

    /**
     * Builds the same body as buyProduct(Product, ...), but the request goes to
     * shoppinglist/unbought.
     */
    public void unBuyProduct(Product p, final UIHandler uiHandler){
        // create json array
        JSONArray products = new JSONArray();
        try{
            products = products.put(0,jsonHandler.serializeProduct(p));
        } catch (JSONException e) {
            e.printStackTrace();
        }
            // pack the request body
        JSONObject body = new JSONObject();
        try{
            body = body.put("shoppingListID", activeShoppingListID).put("products",products);
        }catch(JSONException e){

        }
        unbuyProduct(body,uiHandler);
    }

    /**
     * Batch form of unBuyProduct; each product keeps its list position in the array.
     */
    public void unBuyProduct(ArrayList<Product> productList, final UIHandler uiHandler){
        // create json array
        JSONArray products = new JSONArray();
        for(int i = 0; i < productList.size(); i++)
        {
            try{
                products = products.put(i,jsonHandler.serializeProduct(productList.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            // pack the request body
        JSONObject body = new JSONObject();
        try{
            body = body.put("shoppingListID", activeShoppingListID).put("products",products);
        }catch(JSONException e){

        }
        unbuyProduct(body,uiHandler);
    }

    /**
     * Sends one product with its amount, amount unit and the requested quantity to the active
     * list; the local activeShoppingList is not changed, so callers reload it to see the product.
     */
    public void addProductToList(Product p, int quantity,final UIHandler uiHandler){
        // will add a product
        JSONObject body = new JSONObject();
        try {
            body = body.put("shoppingListID", activeShoppingListID)
                    .put("amount",p.getAmount())
                    .put("amountUnitID",p.getAmountUnitID())
                    .put("productID",p.getProductID())
                    .put("quantity",quantity);
            Log.d("ShoppingListController," +
                    "- addProductToList() ", body.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }
        // onFinish on the handler runs after either the success or the failure callback, so the
        // UIHandler gets onFinish last in both cases.
        WebServiceClient.post("shoppinglist/product", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    // A missing success field throws JSONException and is reported as a parse
                    // error, while a false value gets its own message.
                    boolean success = responseBody.getBoolean("success");
                    if (success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Some other error");
                    }
                } catch (JSONException e) {
                    uiHandler.onFailure("Error Parsing responsebody");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Connection error" + e.getMessage());
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });

    }

    /**
     * Posts the prepared body; the reply must hold success set to true, and any other outcome,
     * including a missing field or a connection error, reports the same message.
     */
    public void unbuyProduct(JSONObject body,final UIHandler uiHandler) {
        WebServiceClient.post("shoppinglist/unbought", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if (success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Connection error");
                    }
                } catch (JSONException e) {
                    uiHandler.onFailure("Connection error");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Connection error");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });


    }


    /**
     * When one list or none is left the request is skipped and only onFinish is called, so the
     * last remaining list cannot be removed here.
     */
    public void deleteList(final UIHandler uiHandler){
        if(shoppingListIDs.size() > 1) {
            WebServiceClient.delete("shoppinglist/" + activeShoppingListID, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject responseBody) {
                    try {
                        boolean success = responseBody.getBoolean("success");
                        if (success) {
                            // Removes by value, not by index, so the boxed Integer is required.
                            // The first remaining list then becomes active, at index 0.
                            shoppingListIDs.remove(Integer.valueOf(activeShoppingListID));
                            activeShoppingListIndex = 0;
                            if (shoppingListIDs.size() == 0) {
                                activeShoppingListID = 0;
                            } else {
                                activeShoppingListID = shoppingListIDs.get(0);
                            }
                            uiHandler.onSuccess();
                        } else {
                            uiHandler.onFailure("Connection error");
                        }
                    } catch (JSONException e) {
                        uiHandler.onFailure("Connection error");
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    uiHandler.onFailure("Connection error");
                }

                @Override
                public void onFinish() {
                    uiHandler.onFinish();
                }
            });
        }
        else
        {
            uiHandler.onFinish();
        }
    }

    /**
     * Removes all products of the active list on the server but keeps the list and its ID.
     */
    public void emptyList(final UIHandler uiHandler) {
        WebServiceClient.delete("shoppinglist/products/" + activeShoppingListID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if (success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Connection error");
                    }
                } catch (JSONException e) {
                    uiHandler.onFailure("Connection error");
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Connection error");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });


    }

    /**
     * Creates a list for the current user. The response is read as plain text holding the new ID,
     * which becomes active at index 0, e.g. a reply of 42 with IDs [7, 9] gives [42, 7, 9] and
     * index 0.
     */
    public void createNewList(final UIHandler uiHandler){
        JSONObject body = new JSONObject();
        try{
            body.put("userID",UserController.getInstance().getUserID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebServiceClient.post("shoppinglist/", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                activeShoppingListID = Integer.parseInt(responseBody);
                shoppingListIDs.add(0,activeShoppingListID);
                activeShoppingListIndex = 0;
                uiHandler.onSuccess();
            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                uiHandler.onFailure("Connection error");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });
    }

    public void sendList(){
    }

    /**
     * Shared by both buyProduct overloads and buyRemainingProducts; success needs a true success
     * field, anything else goes to onFailure.
     */
    public void buyProduct(JSONObject body, final UIHandler uiHandler){
        WebServiceClient.post("shoppinglist/bought", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if(success)
                    {
                        uiHandler.onSuccess();
                    }
                    else
                    {
                        uiHandler.onFailure("Connection error");
                    }

                } catch (JSONException e) {
                    uiHandler.onFailure("Connection error");
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Connection error");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });
    }

    //change product quantity
    public void changeProductQuantity(int productID, int quantity, final UIHandler uiHandler){

        // Changes the quantity of one product of the active list by product ID; local product
        // objects keep their old quantity.
        JSONObject body = new JSONObject();
        try {
            body = body
                    .put("shoppingListID", activeShoppingListID)
                    .put("productID", productID)
                    .put("quantity", quantity);
        } catch(JSONException e) {

        }
        WebServiceClient.put("shoppinglist/productquantity", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if(success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Could not update quantity");
                    }

                } catch (JSONException e) {
                    uiHandler.onFailure("Could not update quantity");
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Could not update quantity");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });
    }

    /**
     * Renames the active list on the server; activeShoppingList keeps the old name until
     * getCurrentShoppingListMetadata runs again.
     */
    public void changeListName(String name, final UIHandler uiHandler){

        JSONObject body = new JSONObject();
        try {
            body = body
                    .put("name", name)
                    .put("shoppingListID", activeShoppingListID);
        } catch(JSONException e) {

        }
        WebServiceClient.put("shoppinglist", body, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if(success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Could not update name");
                    }

                } catch (JSONException e) {
                    uiHandler.onFailure("Could not update name");
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Could not update name");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });
    }

    public void deleteProduct(int productID, final UIHandler uiHandler){

        // Both IDs go into the path, e.g. list 12 and product 5 give shoppinglist/product/12/5.
        WebServiceClient.delete("shoppinglist/product/" + activeShoppingListID + "/" + productID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject responseBody) {
                try {
                    boolean success = responseBody.getBoolean("success");
                    if(success) {
                        uiHandler.onSuccess();
                    } else {
                        uiHandler.onFailure("Could not delete");
                    }

                } catch (JSONException e) {
                    uiHandler.onFailure("Could not delete");
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                uiHandler.onFailure("Could not delete");
            }

            @Override
            public void onFinish() {
                uiHandler.onFinish();
            }
        });
    }

    /**
     * Reloads the user's list IDs and picks the active one; when no user ID or API key is set no
     * request is made and the handler gets no callback.
     */
    public void setupCurrentShoppingList(final UIHandler uiHandler) {
        int userID = UserController.getInstance().getUserID();
        String apiKey = UserController.getInstance().getApiKey();

        if (userID != 0 && apiKey != null) {
            // get all shoppinglist related to user
            WebServiceClient.get("shoppinglist/shoppinglists/" + userID, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray responseBody) {
                    try {
                        // The ID list is rebuilt from scratch on each response, while
                        // activeShoppingListIndex is kept so a reload stays on the same position.
                        shoppingListIDs = new ArrayList<>();
                        activeShoppingListID = 0;
                        for (int i = 0; i < responseBody.length(); i++) {
                            shoppingListIDs.add(responseBody.getInt(i));
                        }

                        // Pulls a stale index back to the start, e.g. index 3 with two lists
                        // becomes 0.
                        if (activeShoppingListIndex >= shoppingListIDs.size()) {
                            activeShoppingListIndex = 0;
                        }

                        // A user with no lists gets one created first, so onSuccess is only passed
                        // on once a list ID is active.
                        if (shoppingListIDs.size() == 0) {
                            createNewList(new UIHandler() {
                                @Override
                                public void onSuccess() {
                                    // The new list was inserted at index 0 and the index was reset
                                    // to 0 above (0 >= size 0), so this picks the ID just created.
                                    activeShoppingListID = shoppingListIDs.get(activeShoppingListIndex);
                                    uiHandler.onSuccess();
                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                        } else {
                            // e.g. IDs [7, 4, 9] with index 1 make list 4 active.
                            activeShoppingListID = shoppingListIDs.get(activeShoppingListIndex);
                            uiHandler.onSuccess();
                        }
                    } catch (JSONException e) {
                        uiHandler.onFailure("Error" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    uiHandler.onFailure("Error" + errorResponse + e.getMessage());
                }

                @Override
                public void onFinish() {
                    uiHandler.onFinish();
                }
            });
        }
    }

    /**
     * Fetches the active list's ID and name into a new ShoppingList that replaces the old object,
     * so products set on the old one are dropped and must be loaded again; without an API key no
     * request is made and no callback runs.
     */
    public void getCurrentShoppingListMetadata(final UIHandler uiHandler){

            String apiKey = UserController.getInstance().getApiKey();

            if (apiKey != null) {
                // set the activelist metadata
                WebServiceClient.get("shoppinglist/" + activeShoppingListID, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject responseBody) {
                        try {
                            ShoppingList list = new ShoppingList();
                            list.setShoppingListID(responseBody.getInt("shoppingListID"));
                            list.setName(responseBody.getString("name"));
                            activeShoppingList = list;
                            uiHandler.onSuccess();
                        } catch (JSONException e) {
                            uiHandler.onFailure("webcall error");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        uiHandler.onFailure("webcall error");
                    }

                    @Override
                    public void onFinish() {
                        uiHandler.onFinish();
                    }
                });
            }
    }

    /**
     * Requests the active list's products placed in the selected chain stores, e.g. list 12 with
     * stores [1, 3] asks for shoppinglist/calculated/12/1,3, and stores them on
     * activeShoppingList, which must already exist.
     */
    public void getCalculatedShoppingList(final UIHandler uiHandler){

        String apiKey = UserController.getInstance().getApiKey();
        if (apiKey != null) {
            // get list for shopping
            String storeString = implodeArray(storeCombination.getSelectedChainStores(),",");
            WebServiceClient.get("shoppinglist/calculated/" + activeShoppingListID+"/"+storeString, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray responseBody) {
                    activeShoppingList.setListProducts(parseProducts(responseBody));
                    uiHandler.onSuccess();
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    uiHandler.onFailure("webcall error");
                }

                @Override
                public void onFinish() {
                    uiHandler.onFinish();
                }
            });
        }

    }

    public void getChainStores(Location location, final UIHandler uiHandler) {

        String apiKey = UserController.getInstance().getApiKey();
        // The combination is cleared before the request, so until the reply arrives, and after an
        // empty reply, no stores are selected.
        storeCombination.clear();

        if (apiKey != null) {
            // get storecombination for shopping

            String url;

            // With a custom shopping area the URL carries fixed segments instead of coordinates;
            // otherwise location is read and must be non-null.
            if (UserController.getInstance().hasShoppingArea()) {
                // call web service with custom shopping area
                url = "shoppinglist/chainstores/" + activeShoppingListID + "/1/1/1";

            } else {
                // use the current location
                url = "shoppinglist/chainstores/" + activeShoppingListID + "/0/" + location.getLatitude() + "/" + location.getLongitude();
            }

            WebServiceClient.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray responseBody) {
                    try {
                        if (responseBody.length() != 0) {
                            //read first storecombination
                            JSONObject combination = responseBody.getJSONObject(0);
                            JSONArray stores = combination.getJSONArray("storeCombination");

                            ArrayList<Integer> chainStores = new ArrayList<>();
                            for (int i = 0; i < stores.length(); i++) {
                                chainStores.add(stores.getJSONObject(i).getInt("chainStoreID"));
                            }

                            storeCombination.setPrice(combination.getDouble("price"));
                            storeCombination.setStores(parseStores(responseBody));
                            storeCombination.setSelectedChainStores(chainStores);
                            storeCombination.setSuggestedChainStores(chainStores);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached even when the reply was empty or a field was missing, so callers see
                    // success with whatever the combination then holds.
                    uiHandler.onSuccess();
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    uiHandler.onFailure("webcall error");
                }

                @Override
                public void onFinish() {
                    uiHandler.onFinish();
                }
            });
        }
    }

    /**
     * Both parse helpers delegate to the shared JsonHandler.
     */
    private ArrayList<Store> parseStores(JSONArray stores) {
        return jsonHandler.parseStores(stores);
    }

    private ArrayList<Product> parseProducts(JSONArray products) {
        return jsonHandler.parseProducts(products);
    }




    /**
     * Delegates drawing of the current combination to StoreCombination.
     */
    public Bitmap getStoreCombinationVeiw(Context c){
        return storeCombination.getVeiw(c);
    }

    public double getStoreCombinationPrice(){return  storeCombination.getPrice();}

    /**
     * Looks up a store of the current combination by chain store ID.
     */
    public Store findStore(int chainStoreID){return storeCombination.findStore(chainStoreID);}

    /**
     * Sums prices of active-list products assigned to that chain store, e.g. 12.50 and 7.25 give
     * 19.75, formatted with two decimals using the default locale's separator plus the currency
     * symbol of the Danish locale; a store without products gives 0.00.
     */
    public String getChainStorePrice(int chainStoreId){
        DecimalFormat f = new DecimalFormat("0.00");
        double price = 0.0;
        for (Product p: activeShoppingList.getListProducts())
        {
            if(p.getChainStoreId() == chainStoreId)
            {
                price = price + p.getPrice();
            }
        }

        String symbol = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency().getSymbol();

        return f.format(price) + " " + symbol;
    }
    /**
     * Takes the combination's own formatted price, whereas getTotalPrice sums current product
     * prices.
     */
    public String getCompletePrice() {
        return storeCombination.getPriceFormated();
    }



    public void updateSelected()
    {
        storeCombination.updateSelected();
    }
    public ArrayList<Integer> getSelectedChainStores(){
        return storeCombination.getSelectedChainStores();
    }


    /**
     * Builds one scrolling list of groups: products with chain store 0 first, then each selected
     * chain store in selection order, each as a header view followed by an adapter of its
     * products. Groups without products are skipped, and first is true only for the first header
     * added, which gets the top styling.
     */
    public MergeAdapter makeListContent(Context context, ShoppingListActivity activity)
    {
        MergeAdapter myMergeAdapter = new MergeAdapter();
        boolean first = true;

        ArrayList<Product> unavailable = activeShoppingList.getProductsFromChainStore(0);
         if(unavailable.size() > 0) {
            myMergeAdapter.addView(getHeader(context,0,first));
            first = false;
            ShoppingListAdapterChaser adapterChaser = new ShoppingListAdapterChaser(context,activity,R.layout.shopping_list_chaser_item,unavailable);
            myMergeAdapter.addAdapter(adapterChaser);
        }

        for (Integer i : storeCombination.getSelectedChainStores()){
            ArrayList<Product> products = activeShoppingList.getProductsFromChainStore(i);
            if(products.size() > 0) {
                myMergeAdapter.addView(getHeader(context,i,first));
                first = false;
                ShoppingListAdapterChaser adapterChaser = new ShoppingListAdapterChaser(context,activity,R.layout.shopping_list_chaser_item,products);
                myMergeAdapter.addAdapter(adapterChaser);
            }
        }
        return myMergeAdapter;
    }

    /**
     * Sets the flag on each product of the active list; adapters built from these products read it
     * when they draw.
     */
    public void showCheckBox(boolean value)
    {
        for (Product p :activeShoppingList.getListProducts())
        {
            p.setShowCheckBox(value);
        }
    }

    /**
     * Chooses header colours and text by chain store ID: 0 is the not-available group with no
     * distance or price, 1 to 3 each have fixed colours and a name, and any other ID gives null.
     * For 1 to 3, findStore must return a store.
     */
    private RelativeLayout getHeader(final Context context,int id, boolean isTop){
        Store store = findStore(id);
        String price = getChainStorePrice(id);
        final RelativeLayout header;




        switch (id) {
            case 0:
                // Empty distance and price strings make the layout overload hide those views.
                header =  getHeader(context,Color.argb(255,252,200,11),Color.BLACK, context.getString(R.string.product_not_available_in_store),"","",isTop);
                break;
            case 1:
                header =  getHeader(context,Color.RED,Color.WHITE,"Fakta",store.getDistanceFormated(),price,isTop);
                break;
            case 2:
                header =  getHeader(context,Color.rgb(248,216,0),Color.BLACK,"Netto",store.getDistanceFormated(),price,isTop);
                break;
            case 3:
                header =  getHeader(context,Color.BLUE,Color.WHITE,"Rema",store.getDistanceFormated(),price,isTop);
                break;
            default:
                header = null;
                break;
        }
        return  header;
    }
    /**
     * The context must be an Activity, since its layout inflater is used.
     */
    private RelativeLayout getHeader(final Context context,int color,int textColor, String name,String distance,String price, boolean isTop){
        RelativeLayout header =  (RelativeLayout)((Activity)context).getLayoutInflater()
                .inflate(R.layout.shopping_list_chaser_header, null);

        TextView textView = (TextView) header.findViewById(R.id.checkboxParent);
        textView.setText(name);
        textView.setTextColor(textColor);

        TextView distanceText = (TextView) header.findViewById(R.id.distance);
        // Without a distance, the distance view is removed from layout and the name is shown at
        // text size 12.
        if(distance.equals("")){
            distanceText.setVisibility(View.GONE);
            textView.setTextSize(12);
        }else{
            distanceText.setTextColor(textColor);
            distanceText.setText(distance);
        }

        TextView priceText = (TextView) header.findViewById(R.id.price);
        if(price.equals("")){
            priceText.setVisibility(View.GONE);
        }else {
            priceText.setTextColor(textColor);
            priceText.setText(price);
        }

        // The top header recolours the layout's GradientDrawable background, keeping its shape;
        // the others get a flat colour that replaces that drawable.
        if(isTop)
        {
            GradientDrawable bgShape = (GradientDrawable) header.getBackground();
            bgShape.setColor(color);
        }
        else
        {
            header.setBackgroundColor(color);
        }
        // Tapping a header opens the map screen.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ShoppingMapActivity.class);
                context.startActivity(i);
            }
        });


        return  header;
    }

    public void resetProducts(){

    }

    /**
     * Sums only products whose chain store is in the selection; products in chain store 0 or an
     * unselected store add nothing, and a store ID listed twice in the selection would add its
     * products twice. Formatting matches getChainStorePrice.
     */
    public String getTotalPrice(){

        DecimalFormat f = new DecimalFormat("0.00");
        double price = 0.0;
        for (Product p: activeShoppingList.getListProducts())
        {
            //check if this product is in selected stores
            for(int id :storeCombination.getSelectedChainStores())
            {
                if(p.getChainStoreId() == id) {
                    price = price + p.getPrice();
                }
            }
        }

        String symbol = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency().getSymbol();

        return f.format(price) + " " + symbol;
    }



    /**
     * True as soon as one product is selected, so it means at least one is bought, not all; an
     * empty list gives false.
     */
    public boolean isListBought()
    {
        for (Product p: activeShoppingList.getListProducts())
        {
            if(p.isSeleted())
            {
                return true;
            }
        }

        return false;
    }



    /**
     * Marks every not-yet-selected product as bought in one request; with none left it still sends
     * an empty products array.
     */
    public void buyRemainingProducts(UIHandler uiHandler)
    {
        ArrayList<Product> list = new ArrayList<>();
        for (Product p: activeShoppingList.getListProducts())
        {
            if(!p.isSeleted())
            {
                list.add(p);
            }
        }
        buyProduct(list,uiHandler);

    }

    /**
     * An empty list counts as all bought.
     */
    public boolean isAllProductsBought() {
        for (Product p : activeShoppingList.getListProducts()) {
            if (!p.isSeleted()) {
                //found a product that is not bought
                return false;
            }
        }

        return true;
    }

    /**
     * Steps through shoppingListIDs, with 1 moving forward and -1 back, then loads the new list's
     * metadata. At either end the handler gets only onSuccess and no request is made, e.g. index 2
     * of three lists with 1; any other value calls only onFinish.
     */
    public void changeList(int i, UIHandler handler) {
        switch (i) {
            case 1:
                if(activeShoppingListIndex == shoppingListIDs.size()-1){
                    handler.onSuccess();
                } else {
                    activeShoppingListID = shoppingListIDs.get(++activeShoppingListIndex);
                    getCurrentShoppingListMetadata(handler);
                }
                break;
            case -1:
                if(activeShoppingListIndex <= 0){
                    handler.onSuccess();
                } else {
                    activeShoppingListID = shoppingListIDs.get(--activeShoppingListIndex);
                    getCurrentShoppingListMetadata(handler);
                }
                break;
            default:
                handler.onFinish();
                break;
        }
    }

    /**
     * Builds the text as a greeting, the list name, then each selected chain store's name followed
     * by its products as name - brand, adding the quantity and a label when it is not 1, e.g.
     * quantity 3 adds " (3" then the label. Each store block ends with a blank line, stores
     * without products still get a heading, and a closing resource string ends the text.
     */
    public String getSmsMessage(String reciverName){
        String messsage = "Hello "+reciverName+", \n";
        messsage = messsage + activeShoppingList.getName()+": \n \n";
        for(int i : storeCombination.getSelectedChainStores())
        {
            messsage = messsage + ChainStoreController.getInstance().getChainStoreName(i)+":\n";
            for (Product p : activeShoppingList.getListProducts())
            {
                if(p.getChainStoreId() == i)
                {
                    messsage = messsage +  p.getName()+" - "+ p.getBrandName();
                    if(p.getQuantity() != 1){
                        messsage = messsage + " ("+ p.getQuantity() + App.getContext().getString(R.string.quantity_label);
                    }
                    messsage = messsage + "\n";
                }
            }
            messsage = messsage + "\n";
        }
        messsage = messsage  + App.getContext().getString(R.string.this_is_made_with_chaser_message);
        return messsage;
    }

    /**
     * Needs setupCurrentShoppingList to have loaded the IDs.
     */
    public int numberOfShoppingLists() {
        return shoppingListIDs.size();
    }
}
