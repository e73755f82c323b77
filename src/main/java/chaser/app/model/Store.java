/*
 * Represents a store or chain store in a price comparison. It holds a price, ids, selection and
 * omitted flags, map coordinates, a distance and a has-all flag, plus text formatters for price
 * and distance.
 */
package chaser.app.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	private double price;
	private int storeId;
	private boolean isSelected;
	private int chainStoreId;
	private boolean omitted = false;
	private double locationLat;
	private double locationLong;
	private double distance;
	private boolean hasAll;
	private String name;
	public Store(){
		
	}
	public boolean isOmitted() {
		return omitted;
	}

	public void setOmitted(boolean omitted) {
		this.omitted = omitted;
	}

	public Store(double price, int id, boolean isSelected) {
		this.price = price;
		this.storeId = id;
		this.isSelected = isSelected;
	}

	/**
	 * Reads only chainStoreID and name. On a JSONException the stack trace is printed and any
	 * field not yet read keeps its default, so a missing chainStoreID also leaves name null.
	 */
	public Store(JSONObject store) {
		try {
			this.chainStoreId = store.getInt("chainStoreID");
			this.name = store.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two fixed decimals plus the krone symbol, e.g. 49.5 gives "49.50" and the symbol; the
	 * decimal separator follows the default locale.
	 */
	public String getPriceFormated() {
		Currency c = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency();
		String currencySymbol = c.getSymbol();
		
		DecimalFormat formatter = new DecimalFormat("0.00");

		String price = formatter.format(this.price);
		price += " " + currencySymbol;
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getChainStoreId() {
		return chainStoreId;
	}

	public void setChainStoreId(int chainStoreId) {
		this.chainStoreId = chainStoreId;
	}

	public double getLocationLat() {
		return locationLat;
	}

	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}

	public double getLocationLong() {
		return locationLong;
	}

	public void setLocationLong(double locationLong) {
		this.locationLong = locationLong;
	}

	/**
	 * Prints the distance with two decimals and " km.", e.g. 1.5 gives "1.50 km.".
	 */
	public String getDistanceFormated() {
		DecimalFormat formatter = new DecimalFormat("0.00");

		String distance = formatter.format(this.distance);
		distance += " km.";
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public boolean isHasAll() {
		return hasAll;
	}

	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}
	/**
	 * Only the JSON constructor sets name; the other constructors leave it null.
	 */
	public String getName() {
		return name;
	}

}
