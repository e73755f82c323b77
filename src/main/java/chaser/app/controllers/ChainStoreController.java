/*
 * Keeps one shared instance holding the chain stores read from a bundled JSON resource, plus a
 * fixed table of display names for chain IDs 1 to 3. The omitted flag on each Store is the shared
 * state. getOmittedChainStores sets it from the server, and uploadOmittedChainStore reads the
 * current flags and sends them back. getChainStores hands out the same Store objects both methods
 * use.
 */
package chaser.app.controllers;

import android.util.Log;

import chaser.app.App;
import chaser.app.R;
import chaser.app.model.Store;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainStoreController {
	
	public static ChainStoreController instance = null;
	ArrayList<Store> chainStores;
	private HashMap<Integer, String> lookupTable = new HashMap<Integer, String>();

	/**
	 * The name table is filled before the store list loads and is not changed after construction.
	 */
	private ChainStoreController(){
		this.lookupTable.put(1, "Fakta");
		this.lookupTable.put(2, "Netto");
		this.lookupTable.put(3, "Rema 1000");
		this.setupStoreList();
	}
	
	/**
	 * checks if the instances is null and creates a new instances if it is
	 * @return returns the instances of this class
	 */
	public static ChainStoreController getInstance()
    {
		if(instance == null) 
		{
			instance = new ChainStoreController();
		}
		return instance;
    }
	
	private void setupStoreList()
	{
		chainStores = new ArrayList<Store>();
		// Read and parse failures are logged and leave chainStores empty or partly filled.
		InputStream is = App.getContext().getResources().openRawResource(R.raw.chainstore);
		try {
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close(); 
			
			String json = new String(buffer, "UTF-8"); 
			JSONArray jsonArray = new JSONArray(json);
					
			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject storeObject = jsonArray.getJSONObject(i);
				Store store = new Store(storeObject);
				if(store != null)
				{
					chainStores.add(store);
				}
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void getOmittedChainStores(final UIHandler uiHandler) {
		WebServiceClient.get("user/omittedChainStores/" + UserController.getInstance().getUserID(), null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray responseBody)
			{
				for(Store st : chainStores){
					// A store counts as omitted when its chain ID, written as decimal text,
					// appears in the response's JSON text; for example, a response of [2,3] marks
					// the stores with IDs 2 and 3 and clears the rest.
					st.setOmitted(responseBody.toString().contains(Integer.toString(st.getChainStoreId())));
					Log.d("ChainStoreController, getOmittedChainStores() ", st.getName() + " " +responseBody.toString().contains(Integer.toString(st.getChainStoreId())));
					
				}
				uiHandler.onSuccess();
				
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				Log.d("responseBody","onFailure");
				uiHandler.onFailure("webcall error");
				
			}
			@Override
			public void onFinish()
			{
				Log.d("responseBody","onFinish");
				uiHandler.onFinish();
			}
		});
	}

	public void uploadOmittedChainStore(final UIHandler uiHandler){
		// Only stores currently flagged omitted go into the upload; their IDs are joined with a
		// comma separator into one string field.
		ArrayList<Integer> chainStoresOmitted = new ArrayList<Integer>();
		for(Store store : chainStores){
			if(store.isOmitted()){
				chainStoresOmitted.add(store.getChainStoreId());
				Log.d("ChainStoreController, uploadOmittedChainStore() ", store.getName());
			}
		}
		String idToSend = ShoppingListController.implodeArray(chainStoresOmitted, ",");
		// The body carries the user ID and the joined IDs, and it is sent as a PUT to the same
		// resource path the GET above reads.
		JSONObject body = new JSONObject();
		try{
			body = body.put("userID" ,UserController.getInstance().getUserID())
					.put("chainStores", idToSend);
		}catch(JSONException e){
			Log.d(e.getMessage(),"update create body in updateUser() failed");
		}
		WebServiceClient.put("user/omittedChainStores/",body, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(JSONObject responseBody)
			{
				Log.d("responseBody",responseBody.toString());
				uiHandler.onSuccess();
			
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				Log.d("responseBody",String.valueOf(errorResponse));
				uiHandler.onFailure("webcall error");
			
			}
			@Override
			public void onFinish()
			{
				uiHandler.onFinish();
			}
		});
	}
	
	public ArrayList<Store> getChainStores() {
		return chainStores;
	}
	
	/**
	 * Returns null for any ID other than 1, 2 or 3.
	 */
	public String getChainStoreName(int id){
		return lookupTable.get(id);
	}

}
