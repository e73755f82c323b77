/*
 * Shows every product that ProductController currently holds in a ListView, using
 * ProductListViewAdapter. A tap adds one unit of the tapped product to the active shopping list
 * through ShoppingListController and flies the product's category icon from the tapped row toward
 * the bottom of the screen. A long press instead opens ProductAmountSelecterFrag so the user can
 * choose a quantity. The host activity is stored as an OnFragmentInteractionListener in onAttach,
 * or attaching throws, and the reference is cleared in onDetach.
 */
package chaser.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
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
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chaser.app.adapters.ProductListViewAdapter;
import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ProductController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.model.Product;
import chaser.app.util.ArcTranslateAnimation;

import java.util.ArrayList;

public class ProductListViewFrag extends Fragment {

    private static final String ARG_PARAM1 = "catId";

    /**
     * Taken from the "catId" argument in onCreate. Fragment arguments are kept by the framework
     * when the fragment is recreated.
     */
    private int tempCatID;
    Context context;
    /**
     * The list object returned by ProductController when the view is created. It backs the adapter
     * and is indexed by selectAmount.
     */
    private ArrayList<Product> productItems;

    /**
     * Root layout. It is also the parent that showAnimation adds its temporary icon and badge
     * views to.
     */
    private RelativeLayout mainView;

    private OnFragmentInteractionListener mListener;

    public ListView productView;

    public static ProductListViewFrag newInstance(int tempCatID) {
        ProductListViewFrag fragment = new ProductListViewFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, tempCatID);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductListViewFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.tempCatID = getArguments().getInt(ARG_PARAM1);
        }
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_product_list_view, container, false);

        productView = (ListView) mainView.findViewById(R.id.product_view_id);
        // The adapter holds this same list reference, so the rows reflect the controller's list as
        // it was when the view was created.
        productItems = ProductController.getInstance().getProducts();
        ProductListViewAdapter pListAdapter = new ProductListViewAdapter(getActivity(), R.layout.product_listview, productItems);

        productView.setAdapter(pListAdapter);
        productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                onListItemClick( v , position, id);
            }
        });

        productView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
                return onLongListItemClick( v , position, id);
            }
        });

        return mainView;
    }

    /**
     * The product is fetched again from ProductController by position. The animation starts from
     * the row's x and y, which are relative to the ListView, and shows the count 1.
     */
    protected void onListItemClick(View v, final int pos,final long id) {
        Product product = ProductController.getInstance().getProducts().get(pos);
        showAnimation(1, product.getCategoryID(), v.getX(), v.getY());
        // The animation starts before the request and plays whatever the result. Failures are
        // logged and shown in a toast.
        ShoppingListController.getInstance().addProductToList(product, 1, new UIHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String error) {
                Log.d("SubcategoryViewFrag", "onFailure kører  " + error);
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Returning true marks the long press as handled, so the normal tap listener does not also
     * fire and add a unit.
     */
    protected boolean onLongListItemClick(View v, int pos, long id) {
        selectAmount(pos);
        return true;
    }

    /**
     * Builds the same arc animation as the amount popup, but only removes the two views at the
     * end, because this fragment stays on screen. For example, on a 720x1280 screen at density 2
     * with a 72px icon, the path ends at x = 288 and y = 1080.
     */
    public void showAnimation( int quantity, int categoryID, float startX, float startY) {

        //We find out what category this product had.
        int resID = CategoryController.getInstance().getCategoryImage(categoryID, context);

        //Now we make a drawable with the right image.
        Drawable drawable = context.getResources().getDrawable(resID);

        final ImageView imageView = new ImageView(context);
        final TextView countView = new TextView(context);
        countView.setText(quantity+"");
        countView.setBackgroundResource(R.drawable.red_circle);

        imageView.setImageDrawable(drawable);

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The badge is 25dp square, which is 50px at density 2.
        countView.setWidth((int) (25 * displaymetrics.density));
        countView.setHeight((int) (25 * displaymetrics.density));
        countView.setGravity(Gravity.CENTER);

        Point screenSize = new Point();
        display.getSize(screenSize); //We get the size of the screen.

        float widthOfImage = drawable.getIntrinsicWidth(); //We find out how wide the image is.

        //This is the animation of the image.
        ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(startX, screenSize.x / 2 - widthOfImage, startY, screenSize.y - 100 * displaymetrics.density);
        arcTranslateAnimation.setDuration(1000);
        // Fill-after holds the views at the arc's end until onAnimationEnd removes them.
        arcTranslateAnimation.setFillAfter(true);
        arcTranslateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //When the animation is over, we remove the two views.
                mainView.removeView(imageView);
                mainView.removeView(countView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mainView.addView(imageView);
        mainView.addView(countView);
        imageView.startAnimation(arcTranslateAnimation); //And we start the animation on the image view.
        countView.startAnimation(arcTranslateAnimation);
    }


    /**
     * Opens the quantity popup for the row's product under the tag "amountSelector".
     */
    private void selectAmount(int position) {
        ProductAmountSelecterFrag amountSelecter =
                ProductAmountSelecterFrag.newInstance(productItems.get(position));
        amountSelecter.show(getFragmentManager(), "amountSelector");
    }



    /**
     * Passes the URI on to the host only while this fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void OnFragmentInteractionListener();
        public void onFragmentInteraction(Uri uri);
    }

}
