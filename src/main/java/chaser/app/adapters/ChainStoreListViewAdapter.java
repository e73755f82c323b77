/*
 * Lists chain stores, each row with the store name, a logo drawable named "store" plus the chain
 * store ID, and a checkbox that is ticked when the store is not omitted. Clicking a row flips the
 * omitted flag on the store at the same position in ChainStoreController's chain store list. It
 * then calls notifyDataSetChanged so the checkboxes are redrawn. This only updates the row that
 * was clicked when the adapter's list and the controller's list hold the same stores in the same
 * order.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.controllers.ChainStoreController;
import chaser.app.model.Store;

import java.util.ArrayList;

public class ChainStoreListViewAdapter extends ArrayAdapter<Store> {

	private ArrayList<Store> data = new ArrayList<Store>();
	private Context context;
	private int catResourceId;
	private int resourceID;

	public ChainStoreListViewAdapter(Context context,int layoutResourceId, ArrayList<Store> data) {
		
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
			row = inflater.inflate(R.layout.chainstore_list_subview, null);
			holder = new RecordHolder();
			holder.nameText = (TextView) row.findViewById(R.id.store_name_id);
			holder.image = (ImageView)row.findViewById(R.id.store_image_view);
			holder.checkBox = (CheckBox) row.findViewById(R.id.store_checkbox_id);

		} else {
			
			// The tag is set further down for new and recycled rows alike, so any row the list
			// hands back already carries its holder.
			holder = (RecordHolder) row.getTag();
		}
		
		final Store listViewItem = data.get(position);
		
		holder.nameText.setText(listViewItem.getName());
		
	
		String logoName = "store" + Integer.toString(listViewItem.getChainStoreId());
		// Looks the logo up in the package named chaser.app. getIdentifier gives 0 when no
		// drawable has that name.
		resourceID = context.getResources().getIdentifier(logoName, "drawable", "chaser.app");
		holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resourceID));

		row.setTag(holder);

		// A ticked box means the store is included, that is, not omitted.
		holder.checkBox.setChecked(!listViewItem.isOmitted());
		row.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	// The toggle goes through the controller's list at this position, not through
	        	// listViewItem. The redraw that follows reads listViewItem.isOmitted, so the
	        	// checkbox only changes when both lists share that Store.
	        	ChainStoreController.getInstance().getChainStores().get(position).setOmitted(!ChainStoreController.getInstance().getChainStores().get(position).isOmitted());
	        	notifyDataSetChanged();
	        }
	    });
	
		return row;
	}
	
	static class RecordHolder {
		
		TextView nameText;
		ImageView image;
		CheckBox checkBox;
		
	}
}
