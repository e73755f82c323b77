/*
 * A dialog that lets the user drill down from a category: its sub categories in a grid, then
 * either sub-sub categories or, when a category has none, amount ranges, and then products in
 * horizontal lists. CategoryController and ProductController are shared singletons that hold the
 * current lists. Each step asks a controller to prepare or fetch data, reads the controller's list
 * back (for fetches, inside the UIHandler success callback) and builds a fresh adapter for the
 * next list. Tapping a product flies its category image toward the bottom of the screen and adds
 * one unit to the shopping list, while a long press opens an amount selector. One static instance
 * is shared and is cleared on pause.
 */
package chaser.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chaser.app.adapters.AmountRCustomViewAdapter;
import chaser.app.adapters.ProductInfoAdapter;
import chaser.app.adapters.SubCategoryAdapter;
import chaser.app.adapters.SubSubCategoryAdapter;
import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ProductController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.model.AmountRange;
import chaser.app.model.Category;
import chaser.app.model.Product;
import chaser.app.util.ArcTranslateAnimation;
import chaser.app.util.CustomProgressDialog;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dialog showing the sub categories, amount ranges and products of a category
 */
public class SubCategoryViewFrag extends DialogFragment {

    /**
     * The hosting activity must implement this, because onAttach casts the activity to it and
     * throws otherwise.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public void OnFragmentInteractionListener();
    }

    Context context;

    private RelativeLayout mainView;

    private GridView subView;
    private HListView subSubView, amountRangeView, productView;
    private SubCategoryAdapter subAdapter;
    private ProductInfoAdapter productAdapter;
    private AmountRCustomViewAdapter amounRAdapter;
    private SubSubCategoryAdapter subSubAdapter;

    private ArrayList<Category> itemsSub;
    private ArrayList<Category> itemsSubsub;
    private ArrayList<Product> itemsProduct;
    private ArrayList<AmountRange> itemsAmountRange;

    /**
     * Starts as the "currentCatID" argument and is overwritten by updateSubSubCatView with the
     * chosen sub category, so later on-sale, animation and amount-selector calls use the deepest
     * chosen category.
     */
    public int currentCatID;
    /**
     * Index of the last tapped product in itemsProduct.
     */
    private int position;

    /**
     * Set by getProduct and read by getAllProductWithCat, so it stays null until a range has been
     * chosen.
     */
    private AmountRange currentAmountUnit;
    /**
     * Static, so it keeps the last chosen unit name across instances.
     */
    public static String chosenAmountUnitName;

    public static SubCategoryViewFrag instance = null;
    private OnFragmentInteractionListener mListener;

    /**
     * Returns the existing instance unchanged while one exists, ignoring the new id:
     * createInstance(5) followed by createInstance(7), with no pause in between, still yields the
     * fragment for 5.
     */
    public static SubCategoryViewFrag createInstance(int currentCatID) {
        if(instance == null){
           instance = new SubCategoryViewFrag();
           Bundle args = new Bundle();
           args.putInt("currentCatID", currentCatID);
           instance.setArguments(args);
        }
        return instance;
    }
    public static SubCategoryViewFrag returnInstance(){
        return instance;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        currentCatID = getArguments().getInt("currentCatID");

        // setupSubCategory is called with the id before getSubCategories reads the list, the same
        // pairing used in updateSubSubCatView.
        CategoryController.getInstance().setupSubCategory(currentCatID);
        itemsSub = CategoryController.getInstance().getSubCategories();
        subAdapter = new SubCategoryAdapter(context, R.layout.cell, itemsSub, currentCatID);
        // The grid is built before on-sale data arrives, and the adapter is only refreshed once
        // that request succeeds.
        getOnSaleSubCat(subAdapter);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_sub_category_view, container, false);

        subView = (GridView) mainView.findViewById(R.id.gridView1);
        subSubView = (HListView) mainView.findViewById(R.id.gridView2);
        amountRangeView = (HListView) mainView.findViewById(R.id.gridView3);
        productView = (HListView) mainView.findViewById(R.id.gridView4);

        // A tap adds one unit at once, while a long press lets the user choose the amount.
        productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onListItemClick(view, position, id);
            }
        });

        productView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                return onLongListItemClick(v, pos, id);
            }
        });

        mainView.findViewById(R.id.hideView).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        // The background is looked up by name from the section id; for example, section 3 gives
        // "background_subcat_3". getIdentifier returns 0 when no such drawable exists, and that
        // leaves the view without a background.
        mainView.findViewById(R.id.relativeLayout2).setBackgroundResource(getResources().getIdentifier("background_subcat_"+CategoryController.getInstance().getSectionID(currentCatID),"drawable", "chaser.app"));


        subView.setAdapter(subAdapter);

        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // Uses the full screen width, pinned to the top, with the height following the content.
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window lets the layout's own background show instead of the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return mainView;
    }

    // Sub category click
    public void updateSubSubCatView(int tempCurrentCatID){
        // The sub category grid is refreshed first, then currentCatID switches to the chosen sub
        // category. A category with no children goes straight to its amount ranges, and otherwise
        // its children are shown as sub-sub categories.
        subAdapter.notifyDataSetChanged();
        currentCatID=tempCurrentCatID;

        CategoryController.getInstance().setupSubCategory(currentCatID);
        itemsSubsub = CategoryController.getInstance().getSubCategories();

        if(itemsSubsub.isEmpty()) {
            // isShown is true only when the view and all its ancestors are visible, so lists that
            // are already hidden are left untouched.
            if(subSubView.isShown())
                subSubView.setVisibility(View.GONE);
            if(productView.isShown())
                productView.setVisibility(View.GONE);

            getAmountRange(currentCatID);
        }
        else {
            if(amountRangeView.isShown())
                amountRangeView.setVisibility(View.GONE);
            if(productView.isShown())
                productView.setVisibility(View.GONE);

            if(itemsSubsub.isEmpty()){
                Toast.makeText(context, getString(R.string.category_is_empty), Toast.LENGTH_SHORT).show();
            } else {
                subSubAdapter = new SubSubCategoryAdapter(context, R.layout.fragment_sub_category_view, itemsSubsub);
                subSubView.setAdapter(subSubAdapter);
                // This runs after currentCatID has changed, so the on-sale request is made for the
                // new sub category.
                getOnSaleSubCat(subSubAdapter);
                subSubView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The on-sale request is made for currentCatID, and only the adapter passed in is refreshed,
     * which lets the grid and the sub-sub list share this method. Failures are ignored.
     */
    private void getOnSaleSubCat(final ArrayAdapter adapter) {
        CategoryController.getInstance().getSubCateOnsale(currentCatID, new UIHandler() {
            @Override public void onSuccess() {
                Log.d("SubgategoryViewFrag", "getOnSaleSubCat onSucces");
                adapter.notifyDataSetChanged();
            }

            @Override public void onFailure(String data) {}

            @Override public void onFinish() {}
        });
    }

    // Range update for a category
    public void getAmountRange(int catId) {
        // The progress dialog shown here is dismissed in onFinish. Any product list from an
        // earlier range is hidden because it no longer matches.
        CustomProgressDialog.getInstance(context).show();

        if(productView.isShown())
            productView.setVisibility(View.GONE);

        ProductController.getInstance().getAmountRangeFromServer(catId, 110, new UIHandler() {
            @Override public void onSuccess() {
                updateAmountRangeView();
            }

            @Override
            public void onFailure(String data) {
                super.onFailure(data);
            }

            @Override public void onFinish()
            {
                CustomProgressDialog.getInstance(context).dismiss();
            }
        });
    }

    /**
     * Reads the ranges the controller just fetched. An empty result only shows a toast, which
     * leaves the range list hidden.
     */
    private void updateAmountRangeView() {
        if(subSubView.isShown())
            subSubAdapter.notifyDataSetChanged();

        itemsAmountRange = ProductController.getInstance().getAmountRanges();
        if(itemsAmountRange.isEmpty()){
            Toast.makeText(context, getString(R.string.category_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            amounRAdapter = new AmountRCustomViewAdapter(context,R.layout.fragment_sub_category_view, itemsAmountRange);
            amountRangeView.setAdapter(amounRAdapter);
            amountRangeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chosen range is kept both for getAllProductWithCat and in the static unit name before
     * the products are fetched.
     */
    public void getProduct(AmountRange aR) {

        currentAmountUnit = aR;
        chosenAmountUnitName = aR.getAmountUnitName();
        CustomProgressDialog.getInstance(context).show();
        ProductController.getInstance().getProductFromServer(aR, 110, new UIHandler() {
            @Override public void onSuccess() {
                updateProductView();
            }

            @Override
            public void onFailure(String data) {
                super.onFailure(data);
            }

            @Override
            public void onFinish() {
                CustomProgressDialog.getInstance(context).dismiss();
            }
        });
    }

    private void updateProductView() {
        amounRAdapter.notifyDataSetChanged();

        // Products are read from the controller only after the fetch succeeded.
        itemsProduct = ProductController.getInstance().getProducts();
        if(itemsProduct.isEmpty()){
            Toast.makeText(context, getString(R.string.category_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            productAdapter = new ProductInfoAdapter(context, R.layout.fragment_sub_category_view, itemsProduct);
            productView.setAdapter(productAdapter);
            productView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The start point is the horizontal centre of the tapped item, shifted 30 dp left, and 120 dp
     * below its bottom edge. For example, with x 100, right 300 and density 2, centerX is 100 +
     * 100 - 60 = 240, and with bottom 400, bottumY is 400 + 240 = 640.
     */
    private void onListItemClick(View v, int pos, long id) {
        position = pos;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float centerX = v.getX() + (v.getRight() - v.getX())/2 - 30 * metrics.density;
        float bottumY = v.getBottom() + 120 * metrics.density;
        showAnimation(1, currentCatID, centerX, bottumY);
        addProductToList(position, 1);
    }

    // Fly to shopping list animation
    public void showAnimation(int quantity, int categoryID, float fromXPosition, float fromYPosition){

        // The category's image and a red badge showing the quantity are added to mainView and
        // moved together along an arc. When the move ends, both views are removed and all three
        // lists are hidden, leaving only the sub category grid.
        int resID = CategoryController.getInstance().getCategoryImage(categoryID, context);
        Drawable drawable = context.getResources().getDrawable(resID);
        final ImageView imageView = new ImageView(context);
        final TextView textView = new TextView(context);
        textView.setText(""+quantity);
        textView.setBackgroundResource(R.drawable.red_circle);
        imageView.setImageDrawable(drawable);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        textView.setWidth((int)(25 * metrics.density));
        textView.setHeight((int)(25 * metrics.density));
        textView.setGravity(Gravity.CENTER);

        Point size = new Point();
        display.getSize(size);
        // The target is near the bottom centre of the screen. For example, on a 1080 x 1920 screen
        // with a 100 px wide image and density 3, toX is 540 - 100 = 440 and toY is 1920 - 300 =
        // 1620. size.x / 2 is integer division.
        float toXPosition = size.x/2 - drawable.getIntrinsicWidth();
        float toYPosition = size.y - 100 * metrics.density;

        ArcTranslateAnimation move = new ArcTranslateAnimation(
                fromXPosition,
                toXPosition,
                fromYPosition,
                toYPosition);

        move.setDuration(1000);
        // fillAfter keeps both views at the end point until onAnimationEnd removes them.
        move.setFillAfter(true);

        // With a factor of 1.0 the motion eases in quadratically, so it speeds up toward the
        // target.
        move.setInterpolator(new AccelerateInterpolator(1.0f));

        move.setAnimationListener(new Animation.AnimationListener(){
            @Override public void onAnimationStart(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation)   {
                mainView.removeView(imageView);
                mainView.removeView(textView);
                subSubView.setVisibility(View.GONE);
                amountRangeView.setVisibility(View.GONE);
                productView.setVisibility(View.GONE);
            }
            @Override public void onAnimationRepeat(Animation animation){
            }
        });
        // Both views are added to the layout so that they can be drawn while they move.
        mainView.addView(imageView);
        mainView.addView(textView);

        imageView.startAnimation(move);
        textView.startAnimation(move);
    }
    /**
     * Returning true marks the long press as handled.
     */
    protected boolean onLongListItemClick(View v, int pos, long id) {
        selectAmount(pos);
        return true;
    }

    public void selectAmount(int position){
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The product is tagged with the current category before it is handed to the selector
        // dialog.
        Product product = itemsProduct.get(position);
        product.setCategoryID(currentCatID);

        ProductAmountSelecterFrag productAmountSelecterFrag = ProductAmountSelecterFrag.newInstance(product);
        productAmountSelecterFrag.show(ft, "amountSelector");
    }

    /**
     * Sends the product at position with the given amount to the shopping list controller. Success
     * is silent and failure is logged.
     */
    public void addProductToList(int position, int amount){
        // The animation has already started by then, so a failure is logged and shown in a toast.
        ShoppingListController.getInstance().addProductToList(itemsProduct.get(position), amount, new UIHandler(){
            @Override public void onSuccess() {
            }

            @Override
            public void onFailure(String data) {
                Log.d("SubcategoryViewFrag", "onFailure kører  "+data);
                super.onFailure(data);

            }
            @Override public void onFinish() {
            }
        });
    }



    private void closeFrag(){
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared instance is cleared so that the next createInstance builds a fresh fragment
        // with the new id. This happens only when the fragment is shown as a dialog.
        if(instance != null && instance.getShowsDialog()){
            instance = null;
            dismiss();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // On each resume only the sub category grid is shown, and the deeper lists stay hidden
        // until a new selection.
        subSubView.setVisibility(View.GONE);
        amountRangeView.setVisibility(View.GONE);
        productView.setVisibility(View.GONE);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            mListener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Product list view
    public void getAllProductWithCat(){
        // Products are fetched for currentAmountUnit, so getProduct must have run before. On
        // success the ProductListViewFrag for currentCatID replaces the content of background_id,
        // and this dialog is dismissed.
        ProductController.getInstance().getAllProductsFromCat(currentAmountUnit, new UIHandler() {
            @Override
            public void onSuccess()
            {
                ProductListViewFrag productListFrag = ProductListViewFrag.newInstance(currentCatID);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Because the replacement is added to the back stack, the back button returns to
                // the previous content.
                ft.addToBackStack(null);
                ft.replace(R.id.background_id, productListFrag);
                ft.commit();
                dismiss();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse,String data)
            {
                super.onFailure(e, errorResponse, data);
            }

            @Override public void onFinish() {
            }
        });
    }
}
