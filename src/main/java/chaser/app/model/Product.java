/*
 * Models one product on a shopping list: identity, name, brand, amount with unit, category, linked
 * chain store, unit price, quantity (default 1) and optional multi-buy sale terms. getPrice and
 * getPriceFormated both compute the total for the current quantity, and apply the sale terms when
 * onSale is set. The formatted methods append the currency symbol of the Danish krone.
 * getMinMaxPriceFormated shows the min and max prices as a range.
 */
package chaser.app.model;

import chaser.app.controllers.ShoppingListController;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class Product implements Serializable {
	/**
	 * A separate flag from isSelected: isSeleted and setSeleted read and write this field, while
	 * isSelected and setSelected use the other.
	 */
	private boolean isSeleted;
	private int productID;
	private String name;
	private double amount;
	private String brandName;
	private int amountUnit;
	private int categoryID;
	private boolean isSelected;
	private double price = 0;
	private int quantity = 1;
	private int chainStoreId = 0;
	private boolean showCheckBox = false;
	private boolean onSale;
	private double totalSalePrice;
	private int saleQuantity;
	private int productPriceID;
	/**
	 * Whole-number bounds of a price range, displayed only by getMinMaxPriceFormated.
	 */
	private int minPrice, maxPrice;
	private int oldProductID;
	

	public Product() {
	}

	public Product(int productID, String name, String brandName, double amount, int unitId, int categoryID
			) {
		super();
		this.productID = productID;
		this.name = name;
		this.amount = amount;
		this.brandName = brandName;
		this.amountUnit = unitId;
		this.categoryID = categoryID;

		this.isSelected = false;
	}

	public double getAmount() {
		return amount;
	}

	public int getOldProductID() {
		return oldProductID;
	}

	public double getTotalSalePrice() {
		return totalSalePrice;
	}

	public void setOldProductID(int productID) {
		this.oldProductID = productID;
	}

	public void setAmountUnit(int amountUnit){
		this.amountUnit = amountUnit;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public int getChainStoreId() {
		return chainStoreId;
	}

	public void setChainStoreId(int chainStoreId) {
		this.chainStoreId = chainStoreId;
	}

	/**
	 * Returns the unit price as set by setPrice, with no quantity or sale terms applied; getPrice
	 * returns a total.
	 */
	public double getRetailPrice() {
		return this.price;
	}

	/**
	 * On sale, integer division splits quantity into saleCount and a remainder retailCount, and
	 * the remainder is charged at the unit price. saleQuantity must then be non-zero, or the int
	 * division throws ArithmeticException. Off sale, the total is quantity times unit price, e.g.
	 * 3 at 12.50 gives 37.50.
	 */
	public double getPrice() {
		double price = 0.0;
		int saleCount = 0;
		if (this.onSale) {
			saleCount = quantity / saleQuantity;
			int retailCount = quantity % saleQuantity;
			double salePrice = totalSalePrice / saleQuantity;
			price = (saleCount * salePrice) + (retailCount * this.price);
		} else {
			price += quantity * this.price;
		}
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getPriceFormated() {
		String priceText = "";
		// Returns an empty string when there is no unit price and no sale, so an unpriced product
		// shows no price text.
		if (this.price != 0 || isOnSale()) {
		
			
			// Only the currency comes from the Danish locale; getSymbol then renders that currency
			// for the default display locale.
			Currency c = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency();
			String currencySymbol = c.getSymbol();
			
			DecimalFormat formatter = new DecimalFormat("#0.00");
			double price = 0;
			int saleCount = 0;

			// Computes the same total as getPrice, then formats it with two decimals.
			if (this.onSale) {
				saleCount = quantity / saleQuantity;
				int retailCount = quantity % saleQuantity;
				double salePrice = totalSalePrice / saleQuantity;
				price = (saleCount * salePrice) + (retailCount * this.price);
				priceText = formatter.format(price);
				priceText += " " + currencySymbol;
			} else {
				price += quantity * this.price;
				priceText = formatter.format(price);
				priceText += " " + currencySymbol;
			}
		}
		return priceText;
	}

	public String getMinMaxPriceFormated() {

		Currency c = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency();

		String currencySymbol = c.getSymbol();
		DecimalFormat formatter = new DecimalFormat("#0.00");
		String priceText = "";
		// Equal bounds print once, e.g. 10 and 10 give "10.00" plus the symbol. Otherwise a range
		// such as "10.00 - 15.00" plus the symbol, using the default locale's decimal separator.
		if (minPrice == maxPrice) {
			priceText = formatter.format(minPrice);
			priceText += " " + currencySymbol;
		} else {
			priceText = formatter.format(minPrice);
			priceText += " - " + formatter.format(maxPrice) + " "
					+ currencySymbol;
		}
		return priceText;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}

	public int getProductID() {
		return productID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public int getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(int categoryID) {
		this.categoryID = categoryID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * The pattern "0.##" drops trailing zeros, so 1.5 shows as "1.5" and 2.0 as "2". The unit name
	 * is looked up through ShoppingListController using the stored unit id.
	 */
	public String getAmountWithUnitID() {
		DecimalFormat df = new DecimalFormat("0.##");
		String unitType = ShoppingListController.getAmountUnitName(amountUnit);
		return df.format(amount) + " " + unitType;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isOnSale() {
		return onSale;
	}

	public void setOnSale(boolean onSale) {
		this.onSale = onSale;
	}

	public void setTotalSalePrice(double totalSalePrice) {
		this.totalSalePrice = totalSalePrice;
	}

	public int getSaleQuantity() {
		return saleQuantity;
	}

	public void setSaleQuantity(int saleQuantity) {
		this.saleQuantity = saleQuantity;
	}

	public int getProductPriceID() {
		return productPriceID;
	}

	public void setProductPriceID(int productPriceID) {
		this.productPriceID = productPriceID;
	}

	/**
	 * Overload for whole-number totals; the value is widened into the same double field.
	 */
	public void setTotalSalePrice(int totalSalePrice) {
		this.totalSalePrice = totalSalePrice;
	}

	public int getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}

	public int getAmountUnitID() {
		return amountUnit;
	}

	public void setAmountUnitID(int amountUnitID) {
		this.amountUnit = amountUnitID;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSeleted) {
		this.isSelected = isSeleted;
	}

}
