/*
 * Fills a list of third-level categories, giving each row its name and an on-sale badge, and hands
 * a tapped category's id to SubCategoryViewFrag.getAmountRange. Like the sub-category grid, it
 * keeps a private flag set by the first tap. After that, getView dims every unselected row and
 * draws the selected one in full, clearing its selected flag as it does so.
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
import chaser.app.controllers.CategoryController;
import chaser.app.model.Category;

import java.util.ArrayList;

public class SubSubCategoryAdapter extends ArrayAdapter<Category> {
    Context context;
    ArrayList<Category> data = new ArrayList<Category>();
    /**
     * Defaults to false and is only ever set to true, by a row click.
     */
    private boolean dataSetChanged;


    public SubSubCategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.subsub_textview, null);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.subsub_textview_id);
            holder.imageItemOnsale = (ImageView) row.findViewById(R.id.imageView_onsale);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        final Category gridViewItem = data.get(position);
        holder.txtTitle.setText(gridViewItem.getName());
        // INVISIBLE hides the badge but keeps its space in the layout, unlike GONE.
        holder.imageItemOnsale.setVisibility(View.INVISIBLE);

        if (CategoryController.getInstance().getOnSaleListSubCate()!=null)
            if(CategoryController.getInstance().getOnSaleListSubCate().contains(gridViewItem.getCategoryID()))
                holder.imageItemOnsale.setVisibility(View.VISIBLE);

        if(dataSetChanged && !gridViewItem.isSelected())
        {

            // Alpha 100 out of 255 dims the title and badge of rows that are not selected.
            holder.txtTitle.setTextColor(Color.argb(100, 255, 255, 255));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.imageItemOnsale.setImageAlpha(100);
            else
                holder.imageItemOnsale.setAlpha(100);
        }
        else if(dataSetChanged)
        {
            holder.txtTitle.setTextColor(Color.WHITE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.imageItemOnsale.setImageAlpha(255);
            else
                holder.imageItemOnsale.setAlpha(255);

            // Clearing the flag after the full-strength draw means the same row is dimmed on its
            // next redraw.
            data.get(position).setSelected(false);
        }

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // gridViewItem was read from data at this position when the row was bound, so both
                // calls mark the same category unless the list has changed since then.
                data.get(position).setSelected(true);
                dataSetChanged = true;
                gridViewItem.setSelected(true);

                SubCategoryViewFrag.returnInstance().getAmountRange(gridViewItem.getCategoryID());
            }
        });


        return row;
    }

    static class RecordHolder {

        TextView txtTitle;
        ImageView imageItemOnsale;
    }

}
