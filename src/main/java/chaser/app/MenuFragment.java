/*
 * Shows a frameless, transparent popup menu of five image buttons that either change the active
 * shopping list through ShoppingListController or open another screen. Delete, create and empty
 * each show the shared progress dialog, send a request with a UIHandler callback, and on success
 * call the host's updateList so it can redraw the list. Send opens SendMessageFragment and map
 * opens ShoppingMapActivity as activities. The host activity is picked up as the UpdateListener in
 * onAttach, before onCreateView sets the click listeners that use it. Tapping the popup's root
 * layout closes the menu.
 */
package chaser.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.util.CustomProgressDialog;

public class MenuFragment extends DialogFragment {

    /**
     * The five buttons are looked up in onCreateView, and each gets exactly one click listener
     * there.
     */
    private ImageView createNew;
    private ImageView map;
    private ImageView delete;
    private ImageView empty;
    private ImageView send;


    /**
     * Set in onAttach and used only from request callbacks to make the host refresh its list view.
     */
    private UpdateListener listener;


    /**
     * STYLE_NO_FRAME removes the dialog frame, and onCreateView makes the window transparent, so
     * only the layout's own images are visible.
     */
    public static MenuFragment newInstance(){
        MenuFragment menu = new MenuFragment();
        // Set style for dialog
        menu.setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        return menu;
    }
    /**
     * If the activity does not implement UpdateListener, the cast exception is caught and ignored,
     * and the listener field keeps its previous value.
     */
    @Override
    public void onAttach (Activity activity){
        super.onAttach(activity);
        try {
            listener = (UpdateListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A transparent background shows only the inflated layout, with no dialog panel
        // around it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.fragment_menu, container, false);

        map = (ImageView) v.findViewById(R.id.map);
        empty = (ImageView) v.findViewById(R.id.empty);
        delete = (ImageView) v.findViewById(R.id.delete);
        createNew = (ImageView) v.findViewById(R.id.createNew);
        send = (ImageView) v.findViewById(R.id.send);


        // SendMessageFragment extends an activity class, so it is started with an Intent rather
        // than through a fragment transaction.
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SendMessageFragment.class));

            }
        });

        // On success the host list is refreshed first, and then onFinish closes both the menu and
        // the progress dialog.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomProgressDialog.getInstance(getActivity()).show();
                // Delete the active shoppinglist
                ShoppingListController.getInstance().deleteList(new UIHandler() {
                    @Override
                    public void onSuccess() {
                        listener.updateList();
                    }

                    @Override
                    public void onFinish() {
                        dismiss();
                        CustomProgressDialog.getInstance(getActivity()).dismiss();
                    }
                });

            }
        });

        createNew.setOnClickListener(new View.OnClickListener() {

            // A temporary user may have at most one list. For example, a temporary user with 1
            // list gets the dialog and no request is sent, while a registered user with 3 lists
            // goes straight to createNewList.
            @Override
            public void onClick(View v) {
                // Checking if limitations to the number of shoppinglist are exceeded
                if(UserController.getInstance().getIsTempUser() && ShoppingListController.getInstance().numberOfShoppingLists() >= 1) {
                    // Create dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.One_shoppinglist_restriction_trial));
                    builder.setCancelable(true);
                    // Choosing to create a user starts the CreateUser activity and leaves this
                    // menu open behind it.
                    builder.setPositiveButton(getString(R.string.Create_user),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent myIntent = new Intent(getActivity(), CreateUser.class);
                                    getActivity().startActivity(myIntent);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // In this branch the menu closes only inside onSuccess. onFinish is empty, so
                    // the menu stays open if the request does not succeed.
                    CustomProgressDialog.getInstance(getActivity()).show();
                    ShoppingListController.getInstance().createNewList(new UIHandler() {
                        @Override
                        public void onSuccess() {
                            dismiss();
                            listener.updateList();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });

        // Same callback pattern as creating a list: the menu closes and the host refreshes only on
        // success.
        empty.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                CustomProgressDialog.getInstance(getActivity()).show();
                ShoppingListController.getInstance().emptyList(new UIHandler() {
                    @Override
                    public void onSuccess() {
                        dismiss();
                        listener.updateList();
                    }

                    @Override
                    public void onFinish() {
                    }
                });

            }
        });


        map.setOnClickListener(new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                startActivity(new  Intent(getActivity(), ShoppingMapActivity.class));
            }
        });

        // Taps that land on one of the buttons are handled by that button, so this listener only
        // sees taps on the rest of the popup.
        v.findViewById(R.id.popup_root).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

}
