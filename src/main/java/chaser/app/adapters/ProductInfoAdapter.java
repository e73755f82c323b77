/*
 * Lists products with name, brand, amount with unit and a min–max price. The last row holds only a
 * search button that calls getAllProductWithCat on SubCategoryViewFrag. The constructor creates
 * that last row by appending a placeholder Product to the caller's list, and getView treats the
 * final index as the placeholder. For a temporary user, on-sale products are hidden, and the first
 * such product drawn opens a dialog offering to create a user.
 */
package chaser.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chaser.app.CreateUser;
import chaser.app.R;
import chaser.app.SubCategoryViewFrag;
import chaser.app.controllers.UserController;
import chaser.app.model.Product;

import java.util.ArrayList;

public class ProductInfoAdapter extends ArrayAdapter<Product> {

	private boolean dataSetChanged;
	Context context;
	ArrayList<Product> data = new ArrayList<Product>();
	String kr = "Kr";
	/**
	 * Keeps the trial dialog to at most one showing per adapter instance, however often rows are
	 * redrawn.
	 */
	private boolean first = true;
	
	public ProductInfoAdapter(Context context, int layoutResourceId, ArrayList<Product> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		// Appends to the caller's own list, so the caller sees one extra element. Each adapter
		// built over the same list adds another placeholder.
		data.add(new Product(-1,null,null,-1.0,-1,-1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final RecordHolder holder;

		if(row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.price_product_textview, null);
			holder = new RecordHolder();
			// The cast requires the root of the inflated layout to be a LinearLayout.
			holder.row = (LinearLayout)row;
			holder.nameText = (TextView) row.findViewById(R.id.item_name);
			holder.brandText = (TextView) row.findViewById(R.id.item_description);
			holder.amountText = (TextView) row.findViewById(R.id.item_range);
			holder.priceText = (TextView) row.findViewById(R.id.item_price);
			holder.onSaleView = (ImageView) row.findViewById(R.id.imageView_onSaleIcon);
			holder.searchIcon = (FrameLayout) row.findViewById(R.id.search_icon_id);
			row.setTag(holder);

		} else {
			holder = (RecordHolder) row.getTag();
		}

		// Reset on every call, because a recycled row may have been hidden for a temporary user's
		// on-sale product.
		holder.row.setVisibility(View.VISIBLE);
		Product productViewItem = data.get(position);

		// Every position except the last is a real product. A row recycled from the placeholder
		// gets its texts back and loses the search button.
		if(position != data.size()-1) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.brandText.setVisibility(View.VISIBLE);
			holder.amountText.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.VISIBLE);
			holder.searchIcon.setVisibility(View.GONE);
			holder.nameText.setText(productViewItem.getName());
			holder.brandText.setText(productViewItem.getBrandName());
			holder.amountText.setText(productViewItem.getAmountWithUnitID());
			
			holder.priceText.setText(productViewItem.getMinMaxPriceFormated());
			
			if(!productViewItem.isOnSale()){
				holder.onSaleView.setVisibility(View.INVISIBLE);
			}
			else if(UserController.getInstance().getIsTempUser()){
				// Hides the on-sale product from a temporary user instead of showing its details.
				holder.row.setVisibility(View.GONE); 
				
				// The flag is cleared before the dialog is built, so later rows for on-sale
				// products skip this block.
				if(first){
					first = false;
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			        dialog.setMessage(context.getString(R.string.Trial_sales));
			        dialog.setCancelable(true);
			        
			        dialog.setPositiveButton(context.getString(R.string.Create_user), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			                // The positive button starts the CreateUser activity from this
			                // adapter's context.
			                Intent myIntent = new Intent(context, CreateUser.class);
			                context.startActivity(myIntent);
			            }
			        });
			        dialog.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
					AlertDialog  alert = dialog.create();
					alert.show();
				}
			}
			
			// Cleared first and then set from isOnSale, so a recycled row never keeps an icon from
			// its previous product.
			holder.onSaleView.setVisibility(View.INVISIBLE);
			
			if(productViewItem.isOnSale())
				holder.onSaleView.setVisibility(View.VISIBLE);

			// Alpha 100 of 255 fades the texts of unselected products. The white branch clears the
			// selected mark once the row is drawn.
			if(dataSetChanged && !productViewItem.isSelected()) {
				
				holder.nameText.setTextColor(Color.argb(100, 255, 255, 255));
				holder.brandText.setTextColor(Color.argb(100, 255, 255, 255));
				holder.amountText.setTextColor(Color.argb(100, 255, 255, 255));
				holder.priceText.setTextColor(Color.argb(100, 255, 255, 255));
			} else if (dataSetChanged) {
				holder.nameText.setTextColor(Color.WHITE);
				holder.brandText.setTextColor(Color.WHITE);
				holder.amountText.setTextColor(Color.WHITE);
				holder.priceText.setTextColor(Color.WHITE);
				data.get(position).setSelected(false);
			}

		}else{
			// INVISIBLE rather than GONE keeps the space the texts take up while showing only the
			// search button.
			holder.nameText.setVisibility(View.INVISIBLE);
			holder.brandText.setVisibility(View.INVISIBLE);
			holder.amountText.setVisibility(View.INVISIBLE);
			holder.priceText.setVisibility(View.INVISIBLE);
			holder.onSaleView.setVisibility(View.INVISIBLE);
			holder.searchIcon.setVisibility(View.VISIBLE);
			// The listener is attached each time the placeholder row is drawn, whichever recycled
			// view it lands in.
			holder.searchIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					SubCategoryViewFrag.returnInstance().getAllProductWithCat();
				}
			});
		}
		return row;
	}

	static class RecordHolder {
		
		LinearLayout row;
		TextView nameText;
		TextView brandText;
		TextView amountText;
		TextView priceText;
		ImageView onSaleView;
		FrameLayout searchIcon;
	}
}
