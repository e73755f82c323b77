/*
 * Keeps one shared instance that fetches amount ranges and product lists from the web service and
 * caches the latest result of each. getAmountRangeFromServer fills the amount-range list. An
 * AmountRange, such as one from that list, supplies the path segments for getProductFromServer and
 * getAllProductsFromCat. Those two and searchForProductByName all overwrite one product list, so
 * getProducts reflects whichever response was parsed last, and each getter is null before its
 * first successful fetch.
 */
package chaser.app.controllers;

import chaser.app.model.AmountRange;
import chaser.app.model.Product;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductController {
	
	// Instances
	private static ProductController instance = null;
	
	private ArrayList<Product> products;
	private ArrayList<AmountRange> amountRanges;
	
	private ProductController()
	{
		
	}
	
	public static ProductController getInstance()
    {
		if(instance == null)
		{
			instance = new ProductController();
		}
		return instance;
    }
	
	public void getAmountRangeFromServer(int categoryID, int userID, final UIHandler uiHandler) {
		// Expects a JSON object whose amountRanges array holds the ranges; onFinish runs after
		// either outcome.
		WebServiceClient.get("product/AmountRanges/" +categoryID +"/"+ userID, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject responseBody)
			{
				createAmountRangeList(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				 uiHandler.onFailure("webcall error");
					
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}

	/**
	 * Builds a fresh list on each call; a missing or mistyped field stops parsing at that element
	 * and keeps the ranges read before it.
	 */
	private void createAmountRangeList(JSONObject responseBody) {
		
		amountRanges = new ArrayList<AmountRange>();
		try {
			JSONArray j = responseBody.getJSONArray("amountRanges");
			for(int i = 0; i < j.length(); i++){
				AmountRange aR = new AmountRange(
						j.getJSONObject(i).getInt("categoryID"),
						j.getJSONObject(i).getDouble("from"),
						j.getJSONObject(i).getDouble("to"),
						j.getJSONObject(i).getInt("amountUnitID"),
						j.getJSONObject(i).getString("amountUnitName"),
						j.getJSONObject(i).getInt("onSale"));
				amountRanges.add(aR);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<AmountRange> getAmountRanges(){
		return amountRanges;
	}

	public void getProductFromServer(AmountRange aR, int userID, final UIHandler uiHandler) {
		int categoryID = aR.getCategoryID();
		double from = aR.getFrom();
		double to = aR.getTo();
		int amountUnitID = aR.getAmountUnitID();
		// The range becomes path segments, with the doubles in Java's text form: category 12, from
		// 0.0, to 1.5 and unit 2 give product/products/12/0.0/1.5/2.
		WebServiceClient.get("product/products/" +categoryID +"/"+ from +"/"+
				to +"/"+amountUnitID, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				createProductList(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				 uiHandler.onFailure("webcall error");
					
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});		
	}

	public void searchForProductByName(String nameOfProduct, int userID, final UIHandler uiHandler) {
		// The search text is appended to the path as given, and the results replace the same
		// product list the range fetches fill.
		WebServiceClient.get("product/searchForName/" + nameOfProduct, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				createProductList(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				uiHandler.onFailure("Fejl med web kaldet");
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}

	private void createProductList(JSONArray responseBody) {
		try {
			products = new ArrayList<Product>();
			for(int i = 0; i < responseBody.length(); i++)
			{	
					JSONObject jO = responseBody.getJSONObject(i);
					// categoryID is optional in the response, and -1 marks a product that came
					// without one.
					int cat = -1;
					if(jO.has("categoryID"))
					{
						cat = jO.getInt("categoryID");
					}
					Product p = new Product(jO.getInt("productID"), jO.getString("name"),
										    jO.getString("brandName"), jO.getInt("amount"),
										    jO.getInt("amountUnitID"), cat);
					// Sale fields are read only for products on sale, and each one that is null is
					// skipped, so its setter is never called.
					if(jO.getBoolean("onSale") == true){
						p.setOnSale(true);
						if(!jO.isNull("productPriceID")){
							p.setProductPriceID(jO.getInt("productPriceID"));
						}
						if(jO.isNull("saleQuantity") == false)
						{
							p.setSaleQuantity(jO.getInt("saleQuantity"));
						}
						if(jO.isNull("totalSalePrice") == false)
						{
							p.setTotalSalePrice(jO.getInt("totalSalePrice"));
						}
					}else{
						p.setOnSale(false);
					}
					// maxPrice and minPrice are required; a missing one throws, which ends the
					// loop and keeps only the products parsed before it.
					p.setMaxPrice(jO.getInt("maxPrice"));
					p.setMinPrice(jO.getInt("minPrice"));	
					products.add(p);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Product> getProducts(){
		return products;
	}
	
	public void getAllProductsFromCat(AmountRange aR, final UIHandler uiHandler){
		int categoryID = aR.getCategoryID();
		double from = aR.getFrom();
		double to = aR.getTo();
		int amountUnitID = aR.getAmountUnitID();
		// Same path format as getProductFromServer, but on the searchForCategory endpoint.
		WebServiceClient.get("product/searchForCategory/" +categoryID +"/"+ from +"/"+
				to +"/"+amountUnitID, null , new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				createProductList(responseBody);
				uiHandler.onSuccess();
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				 uiHandler.onFailure("webcall error");
					
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}
}
