/*
 * Lists products with their name, an amount-and-brand line, a min–max price and a category image.
 * The image is the drawable "cat" plus the product's category ID. If there is no such drawable,
 * retrieveRessourceID maps the ID through IDCalculater's idConverter again and again, retrying
 * until a drawable is found. The lookup passes through the resourceID and logoName fields, which
 * getView and retrieveRessourceID share, so each getView call must finish its lookup before the
 * next one starts.
 */
package chaser.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.model.Product;
import chaser.app.util.IDCalculater;

import java.util.ArrayList;

public class ProductListViewAdapter extends ArrayAdapter<Product> {

	private ArrayList<Product> data = new ArrayList<Product>();
	private Context context;
	private String logoName;
	@SuppressWarnings("unused")
	private int catResourceId;
	private int resourceID;
	private String kr = "Kr";

	public ProductListViewAdapter(Context context,int layoutResourceId, ArrayList<Product> data) {
		
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		final RecordHolder holder;
		
		if(row == null) {
			// The context must be an Activity, because the cast is used to get its inflater.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.product_listview, null);
			holder = new RecordHolder();
			holder.nameText = (TextView) row.findViewById(R.id.item_name);
			holder.descriptionText = (TextView) row.findViewById(R.id.item_description);
			holder.priceText = (TextView) row.findViewById(R.id.item_price);
			holder.imageProduct = (ImageView)row.findViewById(R.id.imageView_product);
			holder.favourite = (ImageView)row.findViewById(R.id.imageView_favourite);
			row.setTag(holder);

		} else {
			
			holder = (RecordHolder) row.getTag();
		}
		
		final Product listViewItem = data.get(position);
		
		holder.nameText.setText(listViewItem.getName());
		String salesUnit = listViewItem.getAmountWithUnitID();
		// For an amount text A and a brand B, the line reads "A, B".
		holder.descriptionText.setText(salesUnit + ", " + listViewItem.getBrandName());
		holder.priceText.setText(listViewItem.getMinMaxPriceFormated());
		
		logoName = "cat" + Integer.toString(listViewItem.getCategoryID());
		// Returns 0 when no drawable named, for example, "cat7" exists for category 7.
		resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
		
		// A category ID of -1 skips the walk up the hierarchy, so resourceID stays 0 from the
		// lookup above.
		if(resourceID == 0 && listViewItem.getCategoryID() != -1){
			retrieveRessourceID(listViewItem.getCategoryID());
		}
		holder.imageProduct.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resourceID));
		// Cleared after use. Every call recomputes it before decoding, so no value carries over to
		// the next row.
		resourceID = -1;
		
		return row;
	}
	
	// Walks up the category hierarchy until a category with a drawable is found
	private void retrieveRessourceID(int catId) {
		// The converted ID is the next one tried. For example, if "cat"+catId is missing, the
		// drawable for idConverter(catId) is tried, then the drawable for that ID's conversion,
		// and so on. The recursion only ends once some ID in the chain has a drawable.
		catResourceId = IDCalculater.getInstance().idConverter(catId);
		logoName = "cat" + Integer.toString(catResourceId);
		resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
		if(resourceID == 0){
			retrieveRessourceID(catResourceId);
		}
	}
	
	static class RecordHolder {
		
		TextView nameText;
		TextView descriptionText;
		TextView priceText;
		ImageView imageProduct;
		ImageView favourite;
	}
}
