/*
 * Shows a frameless popup where the user picks how many units of one Product to add to the active
 * shopping list. The plus and minus buttons change a counter that starts at 1, and changeColor
 * turns the count yellow when it divides the product's sale quantity evenly. Tapping the count
 * submits it: addProductToList starts a flying animation of the category icon and a count badge,
 * then sends the add request, and the popup dismisses itself when the animation ends. Tapping the
 * background dismisses without adding anything. The product arrives serialized in the fragment
 * arguments, and the host activity must implement OnFragmentInteractionListener or onAttach
 * throws.
 */
package chaser.app;

import android.app.Activity;
import android.app.DialogFragment;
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
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.model.Product;
import chaser.app.util.ArcTranslateAnimation;

/**
 * Use the {@link ProductAmountSelecterFrag#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class ProductAmountSelecterFrag extends DialogFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "product";

    /**
     * Read from the arguments in onCreate. changeColor and addProductToList dereference it, so the
     * fragment has to be created through newInstance.
     */
    private Product product;
    /**
     * Current count shown in amountView. It is reset to 1 every time the view is created, and the
     * minus button keeps it at 1 or more.
     */
    private int amount;
    /**
     * The host activity, captured in onCreate. It is used to build the animated views and for the
     * success toast.
     */
    Context context;

    private ImageButton minusButton;
    private ImageButton plusButton;
    TextView amountView;
    /**
     * Root of the popup. It also receives background taps and is the parent that the animated icon
     * and badge are added to.
     */
    private RelativeLayout mainView;

    private OnFragmentInteractionListener mListener;

    /**
     * putSerializable requires Product to be Serializable. The dialog is given the same frameless
     * style as the menu popup.
     */
    public static ProductAmountSelecterFrag newInstance(Product product) {
        ProductAmountSelecterFrag fragment = new ProductAmountSelecterFrag();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, product);
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        return fragment;
    }

    public ProductAmountSelecterFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            this.product = (Product) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mainView = (RelativeLayout) inflater.inflate(R.layout.fragment_product_amount_selecter, container, false);

        minusButton = (ImageButton) mainView.findViewById(R.id.minus_button);
        plusButton = (ImageButton) mainView.findViewById(R.id.plus_button);

        amountView = (TextView) mainView.findViewById(R.id.setAmountText);
        amount = 1;
        amountView.setText(""+amount);
        changeColor();

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The lowest amount is 1; at 1 the minus button does nothing.
                if (amount > 1)
                amount--;
                amountView.setText(""+amount);
                changeColor();
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // There is no upper limit, so the count can be raised as high as the user
                    // taps.
                    amount++;
                    amountView.setText("" + amount);
                    changeColor();
            }
        });

        // The number is parsed back from the text, which was always set from the amount field, so
        // it equals that field.
        amountView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int amount = Integer.parseInt(amountView.getText().toString());
                addProductToList(amount);
            }
        });

        mainView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return mainView;
    }

    /**
     * Division by a zero amount would throw, which is why zero is checked first. For example, sale
     * quantity 6 with amount 3 gives 6 % 3 = 0, so the count turns yellow; with amount 4 it turns
     * white, and a sale quantity of 0 always gives white.
     */
    public void changeColor() {
        if(product.getSaleQuantity() != 0 && amount != 0 && product.getSaleQuantity() % amount == 0) {
            amountView.setBackgroundColor(Color.YELLOW);
        } else {
            amountView.setBackgroundColor(Color.WHITE);
        }
    }
    /**
     * Flies the category icon and a badge showing the quantity along an arc. The end point is x =
     * half the screen width minus the icon's intrinsic width, and y = screen height minus 100dp.
     * For a 1080x1920 screen at density 3 with a 96px icon, the path ends at x = 444 and y = 1620.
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
        // The badge is 25dp square, which is 75px at density 3, and its number is centered inside
        // the red circle.
        countView.setWidth((int) (25 * displaymetrics.density));
        countView.setHeight((int) (25 * displaymetrics.density));
        countView.setGravity(Gravity.CENTER);

        Point screenSize = new Point();
        display.getSize(screenSize); //We get the size of the screen.

        float widthOfImage = drawable.getIntrinsicWidth(); //We find out how wide the image is.

        //This is the animation of the image.
        ArcTranslateAnimation arcTranslateAnimation = new ArcTranslateAnimation(startX, screenSize.x / 2 - widthOfImage, startY, screenSize.y - 100 * displaymetrics.density);
        arcTranslateAnimation.setDuration(1000);
        // Fill-after keeps both views at the arc's end point until the listener removes them.
        arcTranslateAnimation.setFillAfter(true);
        arcTranslateAnimation.setInterpolator(new AccelerateInterpolator(1.0f));
        // One Animation object drives both views. At its end both are removed, and the popup
        // closes.
        arcTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //When the animation is over, we remove the two views.
                mainView.removeView(imageView);
                mainView.removeView(countView);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Adding the views to the popup's root draws them above the popup's content while they
        // move.
        mainView.addView(imageView);
        mainView.addView(countView);
        imageView.startAnimation(arcTranslateAnimation); //And we start the animation on the image view.
        countView.startAnimation(arcTranslateAnimation);
    }

    /**
     * The arc starts at the count's x position and at the top of the count's parent layout, both
     * measured in layout coordinates.
     */
    public void addProductToList(int amount){
        RelativeLayout amountParent = (RelativeLayout) amountView.getParent();
        int offSet = amountParent.getTop();
        showAnimation(amount, product.getCategoryID(), amountView.getX(), offSet);
        // The animation starts before the add request, so it plays even if the request fails. A
        // failure is logged and shown in a toast.
        ShoppingListController.getInstance().addProductToList(product, amount, new UIHandler() {
            @Override
            public void onSuccess() {
                // product added successfully
                Toast.makeText(context,
                        context.getString(R.string.product_added_to_shoplist),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String error) {
                // Only the log call is added here; the rest of the failure handling is left to
                // UIHandler.
                Log.d("SubcategoryViewFrag", "onFailure kører  " + error);
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void closeFrag() {
        dismiss();
    }

    /**
     * Throws at once when the host activity lacks the interface, so a missing implementation shows
     * up as soon as the popup is attached.
     */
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
