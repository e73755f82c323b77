/*
 * Bottom tab bar shared by the app's screens. Each of its three buttons starts its target activity
 * (product search, shopping list, profile editing) with a plain intent, unless the hosting
 * activity is already that one, so tapping the current tab does nothing. The host activity marks
 * the active tab itself, as FindProductActivity does after setting its layout.
 */
package chaser.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MenuBarFrag#newInstance} factory method to
 * create an instance of this fragment.
 *
 */

public class MenuBarFrag extends Fragment {

    private ImageButton settingsButton, searchTabButton, getShoppingLButton;

    private OnFragmentInteractionListener mListener;

    /**
     * Takes no arguments and sets none, so it builds the same fragment as the empty constructor.
     */
    public static MenuBarFrag newInstance() {
        MenuBarFrag fragment = new MenuBarFrag();
        return fragment;
    }
    public MenuBarFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_menu_bar, container, false);

        //View finding
        searchTabButton = (ImageButton) v.findViewById(R.id.search_button);
        getShoppingLButton = (ImageButton) v.findViewById(R.id.shoppinglist_button);
        settingsButton = (ImageButton) v.findViewById(R.id.settings_button);

        //Listeners
        searchTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The instanceof check on the host skips the launch when this tab is already on
                // screen.
                if(!(getActivity() instanceof FindProductActivity)){
                    Intent intentForProductSearch = new Intent(getActivity(), FindProductActivity.class);
                   MenuBarFrag.this.startActivity(intentForProductSearch);
                }

            }
        });
        getShoppingLButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule for the shopping list tab: no new activity when ShoppingListActivity
                // hosts this bar.
                if(!(getActivity() instanceof ShoppingListActivity)){
                    Intent intentForShoppingList = new Intent(getActivity(), ShoppingListActivity.class);
                    MenuBarFrag.this.startActivity(intentForShoppingList);
                }


            }

        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!(getActivity() instanceof EditProfileActivity)){
                    Intent intentForPrefrences = new Intent(getActivity(), EditProfileActivity.class);
                   MenuBarFrag.this.startActivity(intentForPrefrences);
                }
            }
        });

        return v;

    }

    public void onButtonPressed(Uri uri) {
        // With mListener null the call does nothing; onDetach sets it to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * FindProductActivity implements both methods as empty ones.
     */
    public interface OnFragmentInteractionListener {
        public void OnFragmentInteractionListener();
        public void onFragmentInteraction(Uri uri);
    }

}
