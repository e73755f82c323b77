package chaser.app.model;

import java.util.ArrayList;

public class ShoppingList {
	private int shoppingListID;
	private String name;
	private ArrayList<Product> listProducts = new ArrayList<Product>();

	public void setShoppingListID(int shoppingListID) {
		this.shoppingListID = shoppingListID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Product> getListProducts() {
		return listProducts;
	}

	public void setListProducts(ArrayList<Product> listProducts) {
		this.listProducts = listProducts;
	}

	/**
	 * The products the calculated list assigns to this chain store, in list order. Chain store 0
	 * holds the products no selected chain store sells.
	 */
	public ArrayList<Product> getProductsFromChainStore(int chainStoreID) {
		ArrayList<Product> result = new ArrayList<Product>();
		for (Product p : listProducts) {
			if (p.getChainStoreId() == chainStoreID) {
				result.add(p);
			}
		}
		return result;
	}
}
