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
	private boolean first = true;
	
	/**
	 * The adapter appends a placeholder Product (id -1) to the caller's list. The last position is
	 * always that placeholder, and it draws a search button instead of product data.
	 */
	public ProductInfoAdapter(Context context, int layoutResourceId, ArrayList<Product> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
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
			holder.row = (LinearLayout)row;
			holder.txtTitle1 = (TextView) row.findViewById(R.id.item_name);
			holder.txtTitle2 = (TextView) row.findViewById(R.id.item_description);
			holder.txtTitle3 = (TextView) row.findViewById(R.id.item_range);
			holder.txtTitle4 = (TextView) row.findViewById(R.id.item_price);
			holder.onSaleView = (ImageView) row.findViewById(R.id.imageView_onSaleIcon);
			holder.searchIcon = (FrameLayout) row.findViewById(R.id.search_icon_id);
			row.setTag(holder);

		} else {
			holder = (RecordHolder) row.getTag();
		}

		// Reset before binding, because a recycled row may have been hidden for a trial user.
		holder.row.setVisibility(View.VISIBLE);
		Product productViewItem = data.get(position);

		// Every position except the last is a real product. A row recycled from the placeholder
		// gets its texts back and loses the search button.
		if(position != data.size()-1) {
			holder.txtTitle1.setVisibility(View.VISIBLE);
			holder.txtTitle2.setVisibility(View.VISIBLE);
			holder.txtTitle3.setVisibility(View.VISIBLE);
			holder.txtTitle4.setVisibility(View.VISIBLE);
			holder.searchIcon.setVisibility(View.GONE);
			holder.txtTitle1.setText(productViewItem.getName());
			holder.txtTitle2.setText(productViewItem.getBrandName());
			holder.txtTitle3.setText(productViewItem.getAmountWithUnitID());
			
			holder.txtTitle4.setText(productViewItem.getMinMaxPriceFormated());
			
			if(!productViewItem.isOnSale()){
				holder.onSaleView.setVisibility(View.INVISIBLE);
			}
			else if(UserController.getInstance().getIsTempUser()){
				holder.row.setVisibility(View.GONE); 
				
				if(first){
					first = false;
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			        dialog.setMessage(context.getString(R.string.Trial_sales));
			        dialog.setCancelable(true);
			        
			        dialog.setPositiveButton(context.getString(R.string.Create_user), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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
			
			// The badge is reset and then shown only for on-sale items, since rows are recycled.
			holder.onSaleView.setVisibility(View.INVISIBLE);
			
			if(productViewItem.isOnSale())
				holder.onSaleView.setVisibility(View.VISIBLE);

			// Once dataSetChanged is set, unselected rows use text at alpha 100 of 255. The
			// selected row is drawn white and its flag is cleared, so the highlight lasts one
			// render.
			if(dataSetChanged && !productViewItem.isSelected()) {
				
				holder.txtTitle1.setTextColor(Color.argb(100, 255, 255, 255));
				holder.txtTitle2.setTextColor(Color.argb(100, 255, 255, 255));
				holder.txtTitle3.setTextColor(Color.argb(100, 255, 255, 255));
				holder.txtTitle4.setTextColor(Color.argb(100, 255, 255, 255));
			} else if (dataSetChanged) {
				holder.txtTitle1.setTextColor(Color.WHITE);
				holder.txtTitle2.setTextColor(Color.WHITE);
				holder.txtTitle3.setTextColor(Color.WHITE);
				holder.txtTitle4.setTextColor(Color.WHITE);
				data.get(position).setSelected(false);
			}

		}else{
			holder.txtTitle1.setVisibility(View.INVISIBLE);
			holder.txtTitle2.setVisibility(View.INVISIBLE);
			holder.txtTitle3.setVisibility(View.INVISIBLE);
			holder.txtTitle4.setVisibility(View.INVISIBLE);
			holder.onSaleView.setVisibility(View.INVISIBLE);
			holder.searchIcon.setVisibility(View.VISIBLE);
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
		TextView txtTitle1;
		TextView txtTitle2;
		TextView txtTitle3;
		TextView txtTitle4;
		ImageView onSaleView;
		FrameLayout searchIcon;
	}
}
