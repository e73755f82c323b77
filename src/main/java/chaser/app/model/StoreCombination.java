/*
 * Groups the stores of one shopping option with its total price and two lists of chain store ids,
 * suggested and selected. Both lists are reordered to follow the stores list, so call setStores
 * before the setters for those lists. updateSelected rebuilds the selected list from each store's
 * selection flag. getVeiw draws the images of the selected chains, stacked into one square icon.
 */
package chaser.app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class StoreCombination {
	private double price;
	private ArrayList<Store> stores = new ArrayList<Store>();
	private ArrayList<Integer> suggestedChainStores = new ArrayList<Integer>();
	private ArrayList<Integer> selectedChainStores = new ArrayList<Integer>();

	public ArrayList<Store> getStores() {
		return stores;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to that list show up here and
	 * clear() empties it.
	 */
	public void setStores(ArrayList<Store> stores) {
		this.stores = stores;
	}

	public ArrayList<Integer> getSuggestedChainStores() {
		return suggestedChainStores;
	}

	public void setSuggestedChainStores(ArrayList<Integer> suggestedChainStores) {
		this.suggestedChainStores = sortChainStores(suggestedChainStores);
	}

	public ArrayList<Integer> getSelectedChainStores() {
		return selectedChainStores;
	}

	public void setSelectedChainStores(ArrayList<Integer> selectedChainStores) {
		this.selectedChainStores = sortChainStores(selectedChainStores);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * The icon is 60 density-independent pixels square, e.g. 120 px at density 2. With nothing
	 * selected, an empty bitmap of that size is returned.
	 */
	public Bitmap getVeiw(Context context){
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (60 * scale);
		Bitmap bmOverlay;
		if(selectedChainStores.size() != 0){
			// each selected chain store gets an equal horizontal slice of the icon
			int cutSize = 60 / selectedChainStores.size();
			Bitmap[] bmps = new Bitmap[selectedChainStores.size()];
			for (int i = 0; i < selectedChainStores.size(); i++) {
				int image = getImage(context, selectedChainStores.get(i), cutSize);
				bmps[i] = BitmapFactory.decodeResource(context.getResources(), image);
			}
			bmOverlay = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmOverlay);
			Paint paint = new Paint();
			// Slice i is drawn at x 0 and at y equal to i times its own height, so slices stack
			// top to bottom in selected-list order.
			for (int i = 0; i < bmps.length; i++) {
				canvas.drawBitmap(bmps[i], 0, i * bmps[i].getHeight(), paint);
			}
		}
		else
			bmOverlay = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		
		return bmOverlay;
	}

	/**
	 * cutSize picks the drawable suffix: 60 for one chain, 30 for two, 20 for three. Any other
	 * value, such as 15 for four chains, gives no suffix. For example, chain 7 at 30 looks up
	 * "cs7_half". getIdentifier returns 0 when no such drawable exists.
	 */
	public int getImage(Context c, int chainStoreId, int cutSize) {
		String suffix = "";
		switch (cutSize) {
		case 60:
			suffix = "_full";
			break;
		case 30:
			suffix = "_half";
			break;
		case 20:
			suffix = "_third";
			break;
		}
		return c.getResources().getIdentifier(
				"cs" + chainStoreId + suffix, "drawable", c.getPackageName());
	}

	/**
	 * Returns the first store with this chain id, or null if none matches.
	 */
	public Store findStore(int chainStoreId) {
		for (Store store : stores) {
			if (store.getChainStoreId() == chainStoreId)
				return store;
		}
		return null;
	}

	public String getPriceFormated() {
		DecimalFormat formatter = new DecimalFormat("0.00");
		Currency c = NumberFormat.getCurrencyInstance(new Locale("da", "DK")).getCurrency();
		String currencySymbol = c.getSymbol();
		String priceText = formatter.format(price);
		priceText += " " + currencySymbol;

		return priceText;
	}

	/**
	 * Selected ids follow the order of the stores list. The fallback copies the suggested list,
	 * which is already in that order.
	 */
	public void updateSelected() {
		selectedChainStores.clear();
		for (Store s : stores) {
			if (s.isSelected())
				selectedChainStores.add(s.getChainStoreId());
		}
		// nothing selected: fall back to the suggested chain stores
		if(selectedChainStores.size() == 0){
			for (int i : suggestedChainStores) {
				selectedChainStores.add(i);
			}
		}
	}
	/**
	 * Empties the lists in place instead of replacing them, so a list obtained from a getter or
	 * passed to setStores is emptied too.
	 */
	public void clear() {
		stores.clear();
		suggestedChainStores.clear();
		selectedChainStores.clear();
		price = 0;
	}

	/**
	 * Filters and reorders the ids: it walks the stores and keeps each chain id found in ints. Ids
	 * with no matching store are dropped, the order follows the stores, and an empty stores list
	 * returns an empty list.
	 */
	public ArrayList<Integer> sortChainStores(ArrayList<Integer> ints) {
		ArrayList<Integer> temp = new ArrayList<Integer>();

		for (Store store : stores) {
			if (ints.contains(store.getChainStoreId()))
				temp.add(store.getChainStoreId());
		}

		return temp;
	}

}
