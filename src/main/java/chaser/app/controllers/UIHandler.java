/*
 * Callback base the controllers hand to asynchronous web calls: subclasses supply onSuccess and
 * onFinish, while both failure paths dismiss the shared progress dialog and show a long toast.
 */
package chaser.app.controllers;

import android.util.Log;
import android.widget.Toast;

import chaser.app.App;
import chaser.app.R;
import chaser.app.util.CustomProgressDialog;

import java.io.IOException;

import org.json.JSONObject;

public abstract class UIHandler {

	public abstract void onSuccess();
	
	public void onFailure(Throwable e, JSONObject errorResponse, String defaultErrorMessage)
	{
		CustomProgressDialog.getInstance(App.getContext()).dismiss();
		
		if(errorResponse != null)
		{
			Log.d("DEBUG EROOR", errorResponse.toString());
		}
		else
		{
			Log.d("DEBUG EROOR", "Error response = null");
		}
		
		try 
		{
			// Rethrowing lets the catch clauses choose the message: an IOException shows the
			// network string resource, and anything else shows defaultErrorMessage; a null e makes
			// throw raise a NullPointerException, which lands in the second branch.
			throw e;
		} 
		catch (IOException e1)
		{
			Toast.makeText(App.getContext(), 
					App.getContext().getString(R.string.Could_not_access_network), 
					Toast.LENGTH_LONG).show();
		} 
		catch (Throwable e1) 
		{
			Toast.makeText(App.getContext(), 
					defaultErrorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onFailure(String error)
	{
		CustomProgressDialog.getInstance(App.getContext()).dismiss();
		Toast.makeText(App.getContext(), 
				error, 
				Toast.LENGTH_LONG).show();
	}
	
	public abstract void onFinish();
}
