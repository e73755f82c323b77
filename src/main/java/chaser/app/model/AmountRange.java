/*
 * Holds an amount range for one category, from one bound to another, in a unit given by both id
 * and name. It also carries an integer on-sale value and two flags, selection and user preference,
 * that callers set and read. getAmount turns the range into display text.
 */
package chaser.app.model;

public class AmountRange {
	public AmountRange(int categoryID, double from, double to,
			int amountUnitID, String amountUnitName, int onSale) {
		super();
		this.categoryID = categoryID;
		this.from = from;
		this.to = to;
		this.amountUnitID = amountUnitID;
		this.amountUnitName = amountUnitName;
		this.onSale = onSale;
	}
	/**
	 * Equal bounds show as one number, e.g. from 1.0 and to 1.0 give "1.0". Otherwise both appear,
	 * e.g. 0.5 and 2.0 give "0.5 - 2.0".
	 */
	public String getAmount(){
		if(to == from){
			return String.valueOf(to);
		}
		return from + " - " + to;
	}

	private int categoryID;
	private double from;
	private double to;
	private int amountUnitID;
	private String amountUnitName;
	private int onSale;
	private boolean isUserPreference;
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	boolean selected= false;
	public int getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}
	public double getFrom() {
		return from;
	}
	/**
	 * Takes an int, so a bound set here is always a whole number, even though the field and
	 * constructor use double.
	 */
	public void setFrom(int from) {
		this.from = from;
	}
	public double getTo() {
		return to;
	}
	public void setTo(int to) {
		this.to = to;
	}
	public int getAmountUnitID() {
		return amountUnitID;
	}
	public void setAmountUnitID(int amountUnitID) {
		this.amountUnitID = amountUnitID;
	}
	public String getAmountUnitName() {
		return amountUnitName;
	}
	public void setAmountUnitName(String amountUnitName) {
		this.amountUnitName = amountUnitName;
	}
	public int isOnSale() {
		return onSale;
	}
	public void setOnSale(int onSale) {
		this.onSale = onSale;
	}
	public boolean isUserPreference() {
		return isUserPreference;
	}
	public void setUserPreference(boolean isUserPreference) {
		this.isUserPreference = isUserPreference;
	}
	

}
