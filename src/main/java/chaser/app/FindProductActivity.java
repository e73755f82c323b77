/*
 * Runs the product search screen. A cover flow of section icons chooses which categories fill the
 * grid, and a text field runs a name search whose results replace the background area with a
 * product list fragment. Choosing a category opens a sub-category dialog. When launched with the
 * "finish" extra, onCreate only forwards to the login screen; otherwise it builds the views,
 * starts loading sale categories and, right after a login, shows a shopping list picker or a trial
 * prompt. tempCatID is shared state: updateView sets it, and both the sub-category dialog and the
 * product list fragment are built from it.
 */
package chaser.app;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import chaser.app.adapters.CategoryAdapter;
import chaser.app.adapters.CoverFlowAdapter;
import chaser.app.controllers.CategoryController;
import chaser.app.controllers.ProductController;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.model.Category;
import chaser.app.util.CustomProgressDialog;
import chaser.app.util.OnSwipeTouchListener;

import java.util.ArrayList;

/**
 * Provides the user with two different types of views. CoverFlow view and GridView
 */

public class FindProductActivity extends ActionBarActivity
        implements SubCategoryViewFrag.OnFragmentInteractionListener, MenuBarFrag.OnFragmentInteractionListener,  ProductListViewFrag.OnFragmentInteractionListener,
        ShoppinglistSelecterFrag.OnFragmentInteractionListener, ProductAmountSelecterFrag.OnFragmentInteractionListener{

    /**
     * Strip of section icons; its selected position indexes sectionBgs and picks the categories
     * loaded into gridView.
     */
    private FancyCoverFlow fancyCoverFlow;
    private GridView gridView;
    /**
     * backgroundView takes the selected section's background and is the container the product list
     * fragment is swapped into; bg is the layout that receives swipe gestures.
     */
    private RelativeLayout backgroundView,
                           bg;
    /**
     * Together with pendingRunnable this debounces grid updates, so only the newest selection's
     * runnable stays queued.
     */
    private Handler handler;
    private Runnable pendingRunnable;
    /**
     * Indexed directly by the cover flow position, so it needs at least as many entries as the
     * icons array passed to the adapter.
     */
    private int[] sectionBgs;
    private AutoCompleteTextView productHintTextField;
    private Button searchButton;
    private SubCategoryViewFrag subCatFrag ;
    /**
     * Last category id given to updateView; it stays 0 until a category is chosen, and a search
     * after that builds its list with this same id.
     */
    public int tempCatID;
    /**
     * Created empty in onCreate; getCatsOnSale calls notifyDataSetChanged on it once the sale
     * categories load.
     */
    public CategoryAdapter categoryAdapter;
    private ShoppinglistSelecterFrag shoppinglistSelector;
    private ProductAmountSelecterFrag amountSelector;
    private LinearLayout view;
    private ProductListViewFrag productListFrag;
    private Context context;
    /**
     * True only for the first creation after a login, and cleared as soon as it has been read.
     */
    private boolean justStarted;

    private static final int CONTENT_VIEW_ID = 2130440;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With this extra set, the screen opens login and finishes without building views, so none
        // of the view fields are assigned on this path.
        if(getIntent().getBooleanExtra("finish", false)){
            Intent myIntent = new Intent(FindProductActivity.this, LoginActivity.class);
            FindProductActivity.this.startActivity(myIntent);
            finish();
        }else {

            // An active list id of 0 means no shopping list is chosen yet; both callbacks are
            // empty, so the screen carries on without waiting for the setup.
            if(ShoppingListController.getInstance().getActiveShoppingListID() == 0){
                ShoppingListController.getInstance().setupCurrentShoppingList(new UIHandler() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }

            // Kept for the dialogs and callbacks that run after onCreate has returned.
            context = this;

            android.support.v7.app.ActionBar bar = getSupportActionBar();
            bar.hide();
        /*

        Creates an instance of the CategoryAdapter.

         */
            categoryAdapter = new CategoryAdapter(this, R.layout.cell, new ArrayList<Category>());
            // The request starts before the layout is set; its success callback only touches
            // categoryAdapter, which already exists at this point.
            getCatsOnSale();

            //Setup the homeview
            setContentView(R.layout.activity_find_product);


            //Set active search icon
            Fragment menuBar = getFragmentManager().findFragmentById(R.id.fragment_menu_bar);
            // The menu bar is shared by several screens, so each screen marks its own tab;
            // findFragmentById only finds it once setContentView has run.
            View searchTab = menuBar.getView().findViewById(R.id.search_button);
            searchTab.setBackgroundResource(R.drawable.tab_icon_search_yellow);
            View settingsTab = menuBar.getView().findViewById(R.id.settings_button);
            settingsTab.setBackgroundResource(R.drawable.tab_icon_settings_gray);

            fancyCoverFlow = (FancyCoverFlow) this.findViewById(R.id.fancyCoverFlow);
            bg = (RelativeLayout) this.findViewById(R.id.mainbg);
            gridView = (GridView) this.findViewById(R.id.gridView1);
            backgroundView = (RelativeLayout) this.findViewById(R.id.background_id);
            productHintTextField = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView_id);
            searchButton = (Button) this.findViewById(R.id.annullerbutton_id);



            // Needs bg and fancyCoverFlow from the lookups above, so it must come after them.
            addSwipeListener();

            // sectionBgs must line up with icons position by position, because a selection uses
            // the same index for both.
            int[] icons = CategoryController.getInstance().getSectionIconIdentifiers();
            sectionBgs = CategoryController.getInstance().getSectionBackgroundIndetifiers();

            // This call also creates handler, which the selection listener it registers depends
            // on.
            addFancyCoverFlow(icons);


            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchForProduct();
                }
            });

            //Check if the activity new
            justStarted = savedInstanceState == null && getIntent().getBooleanExtra("justStarted", false);
            // Only the login screen sets this extra, so the shopping list selector or trial prompt
            // shows once per login, not when the tab is reopened or the screen is recreated.
            if(justStarted){
                // Cleared at once so that nothing later in this activity can show the prompt a
                // second time.
                justStarted = false;

                // Registered users pick a shopping list; temporary users get a dismissible prompt
                // that offers to create an account instead.
                if(!UserController.getInstance().getIsTempUser()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    shoppinglistSelector = new ShoppinglistSelecterFrag();
                    shoppinglistSelector.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    // show commits the transaction itself, so ft needs no separate commit.
                    shoppinglistSelector.show(ft, "shoppinglistSelector");

                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getString(R.string.Trial_user_startup));
                    builder.setCancelable(true);
                    builder.setPositiveButton(getString(R.string.Create_user) ,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // CreateUser opens on top of this screen; this activity is not
                                    // finished, so Back returns here.
                                    Intent myIntent = new Intent(FindProductActivity.this, CreateUser.class);
                                    FindProductActivity.this.startActivity(myIntent);
                                }
                            });

                    builder.setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }



        }

    }

    /**
     * Shows the progress dialog and a "searching" label, then searches by the typed name. Both
     * paths restore the button and close the dialog: the search path in onFinish, the empty-text
     * path right away.
     */
    private void SearchForProduct() {

        CustomProgressDialog.getInstance(this).show();
        searchButton.setText(getString(R.string.searching_search_for_product));
        String productHint = productHintTextField.getText().toString();
        // With empty text no request is sent; a toast asks the user for a search term instead.
        if(!productHint.isEmpty()){

            //Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before the request goes out.
            imm.hideSoftInputFromWindow(productHintTextField.getWindowToken(),0);


            // Only onSuccess acts: it builds the list fragment. The failure callback is empty, so
            // a failed search just ends in onFinish.
            ProductController.getInstance().searchForProductByName(productHint, 110, new UIHandler() {
                @Override
                public void onSuccess() {

                    addListViewFrag();


                }

                @Override
                public void onFailure(String errorMessage) {

                }

                @Override
                public void onFinish() {

                    // Runs once the search ends, closing the dialog opened at the start of
                    // SearchForProduct.
                    CustomProgressDialog.getInstance(context).dismiss();
                    searchButton.setText("Søg");
                }
            });

        }else{
            CustomProgressDialog.getInstance(context).dismiss();
            searchButton.setText(getString(R.string.search));
            Toast.makeText(this, getString(R.string.hint_is_missing), Toast.LENGTH_LONG).show();

        }


    }


    /**
     * Builds the list fragment from tempCatID and swaps it into backgroundView; the back stack
     * entry lets onBackPressed pop it and restore the earlier contents.
     */
    private void addListViewFrag(){

        this.productListFrag = ProductListViewFrag.newInstance(tempCatID);
        android.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.background_id, productListFrag);
        fragmentTransaction.commit();

    }

    /**
     * Creates the Adapters for CoverFlow view
     * @param icons section icon resources
     */
    private void addFancyCoverFlow(int[] icons){
        // Unselected icons are drawn at half opacity, with no color saturation and at half size.
        fancyCoverFlow.setAdapter(new CoverFlowAdapter(icons));

        //Unselected items
        fancyCoverFlow.setUnselectedAlpha(0.5F);
        fancyCoverFlow.setUnselectedSaturation(0.0F);

        //Scale
        fancyCoverFlow.setUnselectedScale(0.5F);


        //Sizes (px)
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 20 dp turned into pixels: at a density of 2.0 the spacing is 40 px.
        fancyCoverFlow.setSpacing((int) (20 * metrics.density));


        //Rotation
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.2F);
        fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

        //Late load handler
        handler = new Handler();


        //Event handle
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {


                // The background changes at once, before the delay, so the section change is
                // visible even while swiping fast.
                backgroundView.setBackgroundResource(sectionBgs[pos]);
                // Drops the runnable of the previous selection, if still queued, so quick
                // selections do not each rebuild the grid.
                handler.removeCallbacks(pendingRunnable);

                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Position 0 shows favorites for registered users only; a temporary user
                        // gets the categories of section 0 like any other position.
                        if(pos == 0 && !UserController.getInstance().getIsTempUser()){

                            // When the no-argument call returns null, the callback version loads
                            // the favorites, and its onSuccess reads them back through the
                            // no-argument call.
                            ArrayList<Category> favorites = CategoryController.getInstance().getFavoriteCategories();
                            if(favorites != null){
                                gridView.setAdapter(new CategoryAdapter(FindProductActivity.this, R.layout.cell, favorites));
                            }else {
                                CategoryController.getInstance().getFavoriteCategories(new UIHandler() {
                                    @Override
                                    public void onSuccess() {

                                        gridView.setAdapter(new CategoryAdapter(FindProductActivity.this, R.layout.cell, CategoryController.getInstance().getFavoriteCategories()));
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                            }
                        }else{



                            // Any other position gets a new adapter over that section's
                            // categories.
                            gridView.setAdapter(new CategoryAdapter(FindProductActivity.this, R.layout.cell, CategoryController.getInstance().getCategoriesAtSection(pos)));
                        }
                    }
                };
                // Example: swiping from position 1 to 4 selects 2 and 3 on the way; if these come
                // within 100 ms of each other, each cancels the last, and only position 4 fills
                // the grid.
                handler.postDelayed(pendingRunnable, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }


    /**
     * Stores catID for showDialog and for a later product list, then opens or refreshes the
     * sub-category dialog.
     */
    public void updateView(int catID){
        tempCatID = catID;
        showDialog();


    }
    public void showDialog() {

        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        // If a dialog tagged subCategoryView is already present, the existing one is refreshed
        // with the new id instead of a second one being stacked; otherwise a new one is created
        // and shown.
        Fragment prev = getFragmentManager().findFragmentByTag("subCategoryView");
        if (prev != null) {
            SubCategoryViewFrag.returnInstance().updateSubSubCatView(tempCatID);
        }else{

            subCatFrag = SubCategoryViewFrag.createInstance(tempCatID);
            subCatFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            subCatFrag.show(ft, "subCategoryView");
        }


    }

    /**
     * Swiping left or right on the background moves the cover flow.
     */
    private void addSwipeListener(){

        bg.setOnTouchListener(new OnSwipeTouchListener(FindProductActivity.this) {

            public void onSwipeRight() {
                // Sends a left arrow key to the cover flow so a right swipe steps back one item; a
                // left swipe sends the right arrow and steps forward.
                fancyCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }
            public void onSwipeLeft() {
                fancyCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            }

            public void onSwipeTop() {
            }
            public void onSwipeBottom() {
            }

            public boolean onTouch(View v, MotionEvent event) {
                // The touch counts as handled only when the inherited gestureDetector reports it
                // handled.
                return gestureDetector.onTouchEvent(event);
            }

        });
    }
    /**
     * Requests the categories on sale; success only refreshes categoryAdapter, and a failure is
     * ignored.
     */
    private void getCatsOnSale() {

        CategoryController.getInstance().getCateOnsaleCate(new UIHandler() {
            @Override
            public void onSuccess() {

                categoryAdapter.notifyDataSetChanged();
                Log.d("Findproductactivity, getCatsOnSale", "onSucces");
            }

            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
    /**
     * Both listener methods are empty; they exist to satisfy the fragment interfaces this activity
     * implements.
     */
    @Override
   public void OnFragmentInteractionListener(){}
    @Override
    public void onFragmentInteraction(Uri uri){}

    @Override
    public void onBackPressed() {

        // Counts only the framework fragment back stack, which holds the product lists added after
        // searches; with none, Back closes the screen.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            this.finish();
        }else{
            getFragmentManager().popBackStack();
        }

    }
}
