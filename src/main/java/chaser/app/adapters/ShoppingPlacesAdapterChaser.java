/*
 * Binds each store to a row that shows its formatted price, a selection checkbox and a round
 * chain-store logo. getView reuses rows through a ViewHolder stored under a resource-id tag and
 * tags the row with its store. It colors the price by whether the store has everything, then looks
 * up the logo drawable by a name built from the chain store id.
 */
package chaser.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.model.Store;
import chaser.app.util.CircularImageView;

import java.util.List;

public class ShoppingPlacesAdapterChaser extends ArrayAdapter<Store> {
    private final Context context;
    private final List<Store> values;

    public ShoppingPlacesAdapterChaser(Context context, int resource, List<Store> p) {
        super(context,resource,p);
        this.context = context;
        this.values = p;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View rowView = convertView;


        if(rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.shopping_places_item, null);

            // New rows inflate once and cache their three child views. The holder goes under the
            // R.string.holder key so that the store can be tagged separately.
            holder = new ViewHolder();
            holder.cb = (CheckBox) rowView.findViewById(R.id.checkbox);
            holder.imageView = (CircularImageView) rowView.findViewById(R.id.image);
            holder.priceText = (TextView) rowView.findViewById(R.id.price);
            rowView.setTag(R.string.holder,holder);
        } else {
            holder = (ViewHolder) rowView.getTag(R.string.holder);

        }


        Store p = values.get(position);
        // The store is attached to the row under its own key, beside the holder.
        rowView.setTag(R.string.product,p);

        // A store whose isHasAll is false has its price shown in red, any other in black.
        if(!values.get(position).isHasAll())
            holder.priceText.setTextColor(Color.RED);
        else
            holder.priceText.setTextColor(Color.BLACK);

        holder.priceText.setText(values.get(position).getPriceFormated());
        // The checkbox only shows the store's selected flag; no listener is set on it here.
        holder.cb.setChecked(values.get(position).isSelected());

        // The logo is found by drawable name; chain store 5 maps to "cs5_full". getIdentifier
        // returns 0 when no drawable has that name, and the row then shows no logo.
        int imageID = context.getResources().getIdentifier("cs" + values.get(position).getChainStoreId() + "_full", "drawable", context.getPackageName());

        // Border and shadow are applied on every bind, for new and recycled rows alike, before the
        // logo image is set.
        holder.imageView.setBorderColor(Color.BLACK);
        holder.imageView.setBorderWidth(10);
        holder.imageView.addShadow();
        holder.imageView.setImageDrawable(imageID == 0 ? null : context.getResources().getDrawable(imageID));



        return rowView;
    }

    class ViewHolder {
        // tag views in here
        TextView priceText;
        CheckBox cb;
        CircularImageView imageView;
    }
}
