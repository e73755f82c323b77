/*
 * Fills a grid of sub-categories, giving each cell its name, an icon and an on-sale badge, and
 * reports a tapped cell to SubCategoryViewFrag so the next level of categories can be shown. A tap
 * sets an adapter-wide flag and marks that category selected. From then on, getView dims every
 * unselected cell and draws the selected one at full strength, then clears its selected flag.
 * Icons come from drawables named after the category id, falling back to the parent category's
 * drawable.
 */
package chaser.app.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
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

public class SubCategoryAdapter extends ArrayAdapter<Category> {
    Context context;
    /**
     * The same list the superclass holds; getView and the click listener read and change its
     * selected flags.
     */
    ArrayList<Category> data = new ArrayList<Category>();
    /**
     * Scratch values for the icon lookup, rewritten on every getView call.
     */
    private String logoName;
    private int resourceID;
    /**
     * Stays false until the first cell is tapped and is never set back in this class, so cells
     * draw undimmed only until that first tap.
     */
    private boolean dataSetChanged = false;
    /**
     * Id of the parent category whose icon stands in when a sub-category has no icon of its own.
     */
    private int catResourceId;

    public SubCategoryAdapter(Context context, int layoutResourceId, ArrayList<Category> data,int catResourceId) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.catResourceId= catResourceId;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        // New cells inflate once and keep their views in a RecordHolder under the plain view tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.cell, null);

            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            holder.imageItemOnsale = (ImageView) row.findViewById(R.id.imageView_onSaleIcon);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        final Category gridViewItem = data.get(position);

        holder.txtTitle.setText(gridViewItem.getName());

        //Try to find the category specific img, if can't then revert to main category img
        logoName = "cat" + Integer.toString(gridViewItem.getCategoryID());
        // getIdentifier returns 0 when no drawable has that name, so category 12 under parent 3
        // tries cat12 first, then cat3.
        resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());

        if (resourceID == 0) {
            logoName = "cat" + Integer.toString(catResourceId);
            resourceID = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
        }


        holder.imageItem.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resourceID));

        // The badge is hidden first so that a recycled cell does not keep the badge of its
        // previous category. It is shown only when the controller's on-sale list exists and holds
        // this id.
        holder.imageItemOnsale.setVisibility(View.GONE);

        if (CategoryController.getInstance().getOnSaleListSubCate()!=null)
            if(CategoryController.getInstance().getOnSaleListSubCate().contains(gridViewItem.getCategoryID()))
                holder.imageItemOnsale.setVisibility(View.VISIBLE);

        if(dataSetChanged && !gridViewItem.isSelected())
        {

            // Alpha 100 out of 255 dims unselected cells to about 40 percent. setImageAlpha is
            // used from Jelly Bean on, and setAlpha before it.
            holder.txtTitle.setTextColor(Color.argb(100, 255, 255, 255));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                holder.imageItem.setImageAlpha(100);
                holder.imageItemOnsale.setImageAlpha(100);
            }
            else
            {
                holder.imageItem.setAlpha(100);
                holder.imageItemOnsale.setAlpha(100);
            }
        }
        else if(dataSetChanged)
        {
            holder.txtTitle.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            { holder.imageItem.setImageAlpha(255);
                if (holder.imageItemOnsale.getVisibility()== View.VISIBLE)
                    holder.imageItemOnsale.setImageAlpha(255);
            }

            else
            {
                holder.imageItem.setAlpha(255);
                if (holder.imageItemOnsale.getVisibility()== View.VISIBLE)
                    holder.imageItemOnsale.setAlpha(255);
            }

            // The selected flag is cleared once the cell is drawn highlighted, so a later redraw
            // dims that cell like the others.
            data.get(position).setSelected(false);
        }

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click changes only the flag and the item and does not call
                // notifyDataSetChanged, so cells take on the new look only when something else
                // refreshes the grid.
                dataSetChanged = true;
                data.get(position).setSelected(true);

                //Need to know the sub category selected and update the following view's content
                SubCategoryViewFrag.returnInstance().updateSubSubCatView(gridViewItem.getCategoryID());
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
