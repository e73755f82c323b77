/*
 * Shows categories in a grid. Each cell has the category name, an image found by the drawable name
 * "cat" plus the category ID, and an on-sale badge when CategoryController's on-sale list contains
 * that ID. Clicking a cell hands its category ID to updateView on the hosting FindProductActivity,
 * so the context must be that activity.
 */
package chaser.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chaser.app.FindProductActivity;
import chaser.app.R;
import chaser.app.SubCategoryViewFrag;
import chaser.app.controllers.CategoryController;
import chaser.app.model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<Category> {
	ArrayList<Category> data = new ArrayList<Category>();
	Context context;
	Activity act;
	SubCategoryViewFrag subCatFrag;
	int tempCatID;

	public CategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final RecordHolder holder;

		if(row == null) {
			// The cast requires the context to be an Activity. The click handler below also casts
			// it, to FindProductActivity.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.cell, null);
			holder = new RecordHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
			holder.imageItemOnsale = (ImageView) row.findViewById(R.id.imageView_onSaleIcon);
			row.setTag(holder);

		} else {
			holder = (RecordHolder)row.getTag();
		}

		final Category gridViewItem = data.get(position);

		holder.txtTitle.setText(gridViewItem.getName());

		// For example, category 12 looks for a drawable named "cat12". getIdentifier returns 0
		// when no drawable has that name.
		String logoName = "cat" + Integer.toString(gridViewItem.getCategoryID());
		int resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
		holder.imageItem.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resourceID));
		// Hidden first, because a recycled cell may still show the badge of a category it
		// displayed earlier.
		holder.imageItemOnsale.setVisibility(View.GONE);

		// The null check lets the grid draw before the on-sale list exists. The list is searched
		// by category ID, not by Category object.
		if(CategoryController.getInstance().getOnSaleListCate() != null && 
				CategoryController.getInstance().getOnSaleListCate().contains(gridViewItem.getCategoryID())){
			
			holder.imageItemOnsale.setVisibility(View.VISIBLE);
		}

		row.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				// The ID is read from the category captured for this cell, so a recycled cell
				// reports the category it shows now.
				int tempCatID = gridViewItem.getCategoryID();
				((FindProductActivity)context).updateView(tempCatID);
			}
		});

		return row;
	}

	static class RecordHolder {
		
		TextView txtTitle;
		ImageView imageItem;
		ImageView imageItemOnsale;
	}
}
