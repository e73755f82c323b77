/*
 * Adapts a fixed array of drawable resource IDs to image views, one item per ID, with each item's
 * position serving as its ID.
 */
package chaser.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One ImageView per section icon for the cover flow.
 */
public class CoverFlowAdapter extends BaseAdapter {

    private final int[] icons;

    public CoverFlowAdapter(int[] icons) {
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Integer getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convert view is reused only when it is already an ImageView; any other view is
        // ignored and a new ImageView is built, so no wrong cast can happen.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each icon is fitted inside the view without cropping.
        imageView.setImageResource(icons[position]);
        return imageView;
    }
}
