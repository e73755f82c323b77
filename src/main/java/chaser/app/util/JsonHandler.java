/*
 * Converts between the server's JSON and the app's model objects: arrays of product and store
 * objects become lists, and a product becomes the object sent back for it. Parsing reads each
 * entry with JSONObject getters, which throw JSONException on a missing or mistyped required key;
 * the exception is printed and the loop goes on with the next entry. Serializing also asks the
 * shopping list controller which store the product's chain maps to.
 */
package chaser.app.util;

import chaser.app.controllers.ShoppingListController;
import chaser.app.model.Product;
import chaser.app.model.Store;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {

	/**
	 * Parse a JSONarray to a set of products containing all information.
	 * NOTE: entries missing a required attribute are skipped.
	 */
	public ArrayList<Product> parseProducts(JSONArray products) {
		ArrayList<Product> list = new ArrayList<>();
		for (int i = 0; i < products.length(); i++) {
			try {
                Product p = new Product();
                JSONObject product = products.getJSONObject(i);
                p.setProductID(product.getInt("productID"));
                p.setCategoryID(product.getInt("categoryID"));
                p.setName(product.getString("name"));
                p.setBrandName(product.getString("brandName"));
                p.setAmount(product.getDouble("amount"));
                // Sale fields are read only when onSale is present and true, so a product not on
                // sale needs no totalSalePrice or saleQuantity.
                if (product.has("onSale")) {
                    p.setOnSale(product.getBoolean("onSale"));
                    if (p.isOnSale()) {
                        p.setTotalSalePrice(product.getDouble("totalSalePrice"));
                        p.setSaleQuantity(product.getInt("saleQuantity"));
                    }
                }
                // quantity, oldProductID, the chain store keys and retailPrice are optional; when
                // absent the product keeps the value Product's constructor gave it.
                if (product.has("quantity")) {
                    p.setQuantity(product.getInt("quantity"));
                }
                p.setAmountUnit(product.getInt("amountUnitID"));
                if (product.has("oldProductID")) {
                    p.setOldProductID(product.getInt("oldProductID"));
                }
                if (product.has("chainStoreID")) {
                    p.setChainStoreId(product.getInt("chainStoreID"));

                }
                // When both keys are present, chainStore is read last and overrides chainStoreID.
                if (product.has("chainStore")) {
                    p.setChainStoreId(product.getInt("chainStore"));
                }
                if (product.has("retailPrice")) {
                    p.setPrice(product.getDouble("retailPrice"));
                }
                // Reached only after every required getter succeeded, so a partly parsed product
                // is never added.
                list.add(p);
            }
            catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

    /**
     * Parse a JSONarray to a set of stores containing all information,
     * starting from the second entry.
     * NOTE: entries missing a required attribute are skipped.
     */
    public ArrayList<Store> parseStores(JSONArray stores) {
        ArrayList<Store> storeList = new ArrayList<>();
        for (int i = 1; i < stores.length(); i++) {
            Store s = new Store();
            try {
                JSONObject store = stores.getJSONObject(i);
                s.setStoreId(store.getInt("storeID"));
                s.setLocationLat(store.getDouble("locationLat"));
                s.setLocationLong(store.getDouble("locationLong"));
                s.setDistance(store.getDouble("distance"));
                s.setChainStoreId(store.getInt("chainStoreID"));
                s.setPrice(store.getDouble("price"));
                s.setHasAll(store.getBoolean("hasAllProducts"));
                storeList.add(s);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return storeList;
    }

    /**
     * serialize a Product to a JSONObject
     */
    public JSONObject serializeProduct(Product p) {
        JSONObject serializedObj = new JSONObject();
        // A JSONException here stops the remaining puts, and the partly filled object is still
        // returned.
        try {
            serializedObj.put("productID", p.getProductID());
            // storeID is not taken from the product. It is the id of the store the shopping list
            // controller finds for the product's chain store id, 0 for a product no chosen store sells.
            Store store = ShoppingListController.getInstance().findStore(p.getChainStoreId());
            serializedObj.put("storeID", store == null ? 0 : store.getStoreId());
            serializedObj.put("onSale", p.isOnSale());
            // saleQuantity and totalSalePrice are sent only for a sale product, matching how
            // parseProducts reads them.
            if (p.isOnSale()) {
                serializedObj.put("saleQuantity", p.getSaleQuantity());
                serializedObj.put("totalSalePrice", p.getTotalSalePrice());
            }
            // An oldProductID of 0 means none and is left out.
            if (p.getOldProductID() != 0) {
                serializedObj.put("oldProductID", p.getOldProductID());
            }
            serializedObj.put("retailPrice", p.getRetailPrice());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return serializedObj;
    }
}
