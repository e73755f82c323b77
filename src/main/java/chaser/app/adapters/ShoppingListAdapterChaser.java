/*
 * Binds each product of a shopping list to a row with a swipeable front view, a delete button
 * behind it, a checkbox and a quantity stepper. getView reuses rows through a ViewHolder stored
 * under a resource-id tag, resets the row's swipe state, fills the row from the product, and
 * attaches fresh click listeners that capture that product and position. A row click marks a
 * product bought or not bought through ShoppingListController and shows the shared progress dialog
 * until the handler's onFinish. Deleting goes through the same controller and then asks the
 * activity to reload the list.
 */
package chaser.app.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import chaser.app.R;
import chaser.app.ShoppingListActivity;
import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.model.Product;
import chaser.app.util.AutoResizeTextView;
import chaser.app.util.CustomProgressDialog;
import chaser.app.util.LeftRightSwipeTouchListener;
import chaser.app.util.SubmitQuantityClickListener;

import java.util.List;

public class ShoppingListAdapterChaser extends ArrayAdapter<Product> {
    private final Context context;
    /**
     * The same list object the superclass adapter holds, so a position passed to getView indexes
     * straight into it, and changes made through the adapter show up here.
     */
    private final List<Product> values;

    /**
     * One swipe listener instance is shared by every row this adapter draws.
     */
    private OnTouchListener listener;
    /**
     * Receives the callbacks that follow a purchase that completes the list and a successful
     * delete.
     */
    private ShoppingListActivity activity;


    public ShoppingListAdapterChaser(Context context,ShoppingListActivity activity, int resource,List<Product> p) {
        super(context,resource,p);
        this.context = context;
        this.values = p;
        listener = new LeftRightSwipeTouchListener();
        this.activity = activity;
    }

    /**
     * Builds or recycles one row. All listeners are attached again on every call, so they point at
     * the product now at this position and not at one the recycled view showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View rowView = convertView;

        // A new row inflates the layout once and caches its child views in a ViewHolder. setTag
        // with an int key needs a resource id, which is why R.string ids serve as keys; this lets
        // the row carry both the holder and the product.
        if(rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.shopping_list_chaser_item, null);

            holder = new ViewHolder();
            holder.productText = (AutoResizeTextView)rowView.findViewById(R.id.productText);
            holder.checkboxParent = rowView.findViewById(R.id.checkboxParent);
            holder.amountText = (AutoResizeTextView)rowView.findViewById(R.id.amountText);
            holder.brandText = (AutoResizeTextView)rowView.findViewById(R.id.brandText);
            holder.cb = (CheckBox) rowView.findViewById(R.id.bigCheckBox);
            holder.imageView = (ImageView) rowView.findViewById(R.id.icon);
            holder.priceText = (AutoResizeTextView)rowView.findViewById(R.id.priceText);
            holder.deleteButton = (Button) rowView.findViewById(R.id.button);
            holder.frontView = rowView.findViewById(R.id.fonrVeiw);
            holder.backView = rowView.findViewById(R.id.backVeiw);
            holder.minusButton = (ImageView) rowView.findViewById(R.id.minus_button);
            holder.plusButton = (ImageButton) rowView.findViewById(R.id.plus_button);
            holder.setQuantityText = (TextView) rowView.findViewById(R.id.setAmountText);
            holder.substitutedText = (TextView) rowView.findViewById(R.id.substituted);
            holder.starImage = (ImageView) rowView.findViewById(R.id.star);
            rowView.setTag(R.string.holder,holder);
        } else {
            holder = (ViewHolder) rowView.getTag(R.string.holder);
        }

        // Every bind starts with the front view shown and the delete button and back view hidden,
        // whatever state a recycled row was left in.
        holder.deleteButton.setVisibility(View.GONE);
        rowView.setPadding(0, 0, 0, 0);
        holder.backView.setVisibility(View.GONE);
        holder.frontView.setVisibility(View.VISIBLE);


        final Product p =  values.get(position);
        // The product is tagged on the row next to the holder, so code that has only the view can
        // find which product it shows.
        rowView.setTag(R.string.product,p);

        holder.imageView.setImageResource(CategoryController.getInstance().getCategoryImage(p.getCategoryID(), context));


        // The substituted label needs both a nonzero old product id and a nonzero chain store id,
        // so a product with chain store 0 never shows it.
        if ((p.getOldProductID() != 0) && (p.getChainStoreId() != 0))
            holder.substitutedText.setVisibility(View.VISIBLE);
        else
            holder.substitutedText.setVisibility(View.GONE);


        if (!p.isShowCheckBox())
            holder.checkboxParent.setVisibility(View.GONE);
        else
            holder.checkboxParent.setVisibility(View.VISIBLE);

        // Products with chain store ID 0 get a light red front view, the others a clear one.
        if(p.getChainStoreId() == 0)
            holder.frontView.setBackgroundColor(context.getResources().getColor(R.color.lightRed));
        else
            holder.frontView.setBackgroundColor(Color.TRANSPARENT);


        if (p.isOnSale())
            holder.starImage.setVisibility(View.VISIBLE);
        else
            holder.starImage.setVisibility(View.GONE);


        holder.priceText.setText(values.get(position).getPriceFormated());
        holder.brandText.setText(" , "+values.get(position).getBrandName());
        // A product with quantity 2 named Milk reads 2 x Milk, and the stepper text below starts
        // from the same quantity.
        holder.productText.setText(values.get(position).getQuantity()+" x "+values.get(position).getName());
        holder.amountText.setText(values.get(position).getAmountWithUnitID());
        holder.setQuantityText.setText("" + values.get(position).getQuantity());
        // This adapter sets the checkbox only from the product's selected flag; the row click is
        // what flips that flag.
        holder.cb.setChecked(values.get(position).isSeleted());


        rowView.setOnTouchListener(listener);


        /**
         * Row click - toggles the product's bought state
         */
        rowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the product at the position captured when the row was bound.
                final Product p =  values.get(position);
                // Rows whose checkbox is hidden ignore clicks. The flag is flipped before the
                // controller call, so the branch below reads the new state: a change to selected
                // buys, and a change to unselected unbuys.
                if(p.isShowCheckBox()) {
                    p.setSeleted(!p.isSeleted());

                    if(p.isSeleted()){
                        // The progress dialog is dismissed in onFinish, and also in onSuccess
                        // after the completion check.
                        CustomProgressDialog.getInstance(context).show();
                        ShoppingListController.getInstance().buyProduct(p, new UIHandler() {
                            @Override
                            public void onSuccess() {
                                // When this purchase leaves no product unbought, a cancelable
                                // dialog offers to go on to the store combination step through the
                                // activity. No only closes the dialog.
                                if(ShoppingListController.getInstance().isAllProductsBought()){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(context.getString(R.string.done_shopping_message));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(context.getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.storeCombinationClicked();
                                        }
                                    });
                                    builder.setNegativeButton(context.getString(R.string.no_button), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }

                                CustomProgressDialog.getInstance(context).dismiss();

                            }

                            @Override
                            public void onFinish() {
                                CustomProgressDialog.getInstance(context).dismiss();
                            }
                        });
                    }
                    else
                    {
                        CustomProgressDialog.getInstance(context).show();

                        ShoppingListController.getInstance().unBuyProduct(p,new UIHandler() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFinish() {
                                CustomProgressDialog.getInstance(context).dismiss();
                            }
                        });

                    }

                    // Runs as soon as the controller call is started, not when it answers, so the
                    // row redraws with the flipped flag at once.
                    notifyDataSetChanged();

                }
            }

        });


        // plus click listener
        holder.plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stepper keeps its count only in the text view. Plus adds one to what is
                // shown, so 3 becomes 4; the product itself is not changed here.
                int number = Integer.parseInt((String)holder.setQuantityText.getText());
                holder.setQuantityText.setText(""+(number+1));
            }
        });


        // minus click listener
        holder.minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = Integer.parseInt((String)holder.setQuantityText.getText());
                // Minus stops at 1: 3 becomes 2, and 1 stays 1.
                if (number > 1)
                holder.setQuantityText.setText(""+(number-1));
            }
        });


        // amount click listener
        holder.setQuantityText.setOnClickListener(new SubmitQuantityClickListener(this,context,holder,p.getProductID(),p,activity));


        holder.deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomProgressDialog.getInstance(context).show();
                // A substituted product is deleted by its old id, so a product 42 that replaced
                // product 17 sends 17.
                int id = p.getProductID();

                //If products has been substitutes - we need the old productID for deleting
                if(p.getOldProductID() != 0){
                    id = p.getOldProductID();
                }


                ShoppingListController.getInstance().deleteProduct(id, new UIHandler() {
                    @Override
                    public void onSuccess() {
                      // The activity reloads the list content once the delete succeeds; the
                      // progress dialog closes in onFinish.
                      activity.updateListContent();
                    }

                    @Override
                    public void onFinish() {
                        CustomProgressDialog.getInstance(context).dismiss();
                    }
                });
            }
        });

        return rowView;
    }



    /**
     * Caches one row's child views so that recycled rows skip findViewById. Its public fields are
     * what other classes that are given the holder, such as the quantity listener, can reach.
     */
    public class ViewHolder {
        // tag views in here
        AutoResizeTextView productText;
        AutoResizeTextView brandText;
        AutoResizeTextView amountText;
        AutoResizeTextView priceText;
        public CheckBox cb;
        public Button deleteButton;
        ImageView imageView;
        public View frontView;
        public View backView;
        public ImageButton plusButton;
        public ImageView minusButton;
        public TextView setQuantityText;
        public TextView substitutedText;
        ImageView starImage;
        public boolean showDelete = false;
        public boolean showEdit = false;
        public View checkboxParent;

    }

}
