/*
 * Fills a list with amount ranges, one row per range showing its amount and unit name plus an
 * on-sale icon. Clicking a row marks that range selected, sets a shared flag and passes the range
 * to SubCategoryViewFrag.returnInstance().getProduct. Once the flag is set, each later getView
 * fades the unselected ranges and draws the selected one in full white, clearing its selected mark
 * as it does. The adapter keeps the caller's list itself, so selection state lives on the
 * AmountRange objects.
 */
package chaser.app.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.SubCategoryViewFrag;
import chaser.app.model.AmountRange;

import java.util.ArrayList;

public class AmountRCustomViewAdapter extends ArrayAdapter<AmountRange> {
	/**
	 * Set by the first row click. While it is false, getView leaves the text colour and icon alpha
	 * as the row already has them.
	 */
	private boolean dataSetChanged;
	Context context;
	ArrayList<AmountRange> data = new ArrayList<AmountRange>();
	Activity act;
	SubCategoryViewFrag subCatFrag;

	public AmountRCustomViewAdapter(Context context, int layoutResourceId, ArrayList<AmountRange> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		final RecordHolder holder;
		
		if(row == null) {
			// The context must be an Activity, because the cast is used to get its inflater.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(R.layout.amountrange_text, null);
			holder = new RecordHolder();
			
			holder.txtTitle = (TextView) row.findViewById(R.id.amountrange_textid);
			holder.imageViewOnSale = (ImageView)row.findViewById(R.id.imageView_onsale);
			row.setTag(holder);
			
		} else {
			holder = (RecordHolder) row.getTag();
		}
		final AmountRange rangeItem = data.get(position);
		
		String masure = rangeItem.getAmountUnitName();
		String amount = rangeItem.getAmount();
		
		holder.txtTitle.setText(amount+ " " + masure);
		
		// Reset before the check, because a recycled row may still show the icon of an earlier
		// range.
		holder.imageViewOnSale.setVisibility(View.INVISIBLE);
		if(rangeItem.isOnSale() == 1)
			holder.imageViewOnSale.setVisibility(View.VISIBLE);
		
		// Alpha 100 of 255 shows the ranges that were not clicked as faded once any range has been
		// clicked.
		if(dataSetChanged && !rangeItem.isSelected()) {
			holder.txtTitle.setTextColor(Color.argb(100, 255, 255, 255));
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				holder.imageViewOnSale.setImageAlpha(100);
			else
				holder.imageViewOnSale.setAlpha(100);
				
		} else if (dataSetChanged) {
			holder.txtTitle.setTextColor(Color.WHITE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				holder.imageViewOnSale.setImageAlpha(255);
			else
				holder.imageViewOnSale.setAlpha(255);
			
			// The mark is used up here. The next redraw of this row fades it like the others
			// unless it is clicked again.
			data.get(position).setSelected(false);
		}
		
		// A new listener is attached on every getView, so a recycled row always acts on the range
		// it now shows.
		row.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
   
                dataSetChanged = true;
				rangeItem.setSelected(true);
				SubCategoryViewFrag.returnInstance().getProduct(rangeItem);
            }
        });
			 
		return row;
	}
	
	
	static class RecordHolder {
		
		TextView txtTitle;
		ImageView imageViewOnSale;
	}
}
