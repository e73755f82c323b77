/*
 * A modal dialog for choosing or creating a shopping list. onCreate starts loading the current
 * list before any view exists, and when the metadata arrives the active list's name is written on
 * the select button that onCreateView assigns. The select button only closes the dialog. The new
 * button asks the controller to create a list and closes the dialog once that succeeds.
 */
package chaser.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.util.CustomProgressDialog;

/**
 * Custom modal fragment view showing a list selector
 * 
 */
public class ShoppinglistSelecterFrag extends DialogFragment {

	Context context;
	Button selectorButton, newButton;
	TextView titleView;

	/**
	 * Returns a new instance of this fragment
	 */
	public static ShoppinglistSelecterFrag newInstance() {
		ShoppinglistSelecterFrag fragment = new ShoppinglistSelecterFrag();
		return fragment;
	}

	public ShoppinglistSelecterFrag() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept for the progress dialog shown while a list is created.
		context = getActivity();
		getShoppingLists();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_shoppinglist_selecter,
				container, false);
		selectorButton = (Button) v.findViewById(R.id.select_button_id);
		newButton = (Button) v.findViewById(R.id.new_button_id);
		titleView = (TextView) v.findViewById(R.id.title_view_id);

		// Tapping outside does not close the dialog, and the transparent window background lets
		// the layout draw its own frame.
		getDialog().setCanceledOnTouchOutside(false);

		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		selectorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				closeFrag();
			}
		});

		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				createNewShoppingList();
			}
		});
		return v;
	}

	private void getShoppingLists() {
		ShoppingListController.getInstance().setupCurrentShoppingList(
				new UIHandler() {

					@Override
					public void onSuccess() {
						getShoppingListName();
					}

					@Override
					public void onFinish() {
					}
				});

	}

	public void getShoppingListName() {
		ShoppingListController.getInstance().getCurrentShoppingListMetadata(
				new UIHandler() {

					@Override
					public void onSuccess() {
						selectorButton
								.setText(ShoppingListController.getInstance()
										.getActiveShoppingList().getName());
					}

					@Override
					public void onFailure(String error) {
						// Failure only runs UIHandler's default handling, and the button keeps its
						// earlier text.
						super.onFailure(error);
					}

					@Override
					public void onFinish() {
					}
				});

	}

	private void createNewShoppingList() {
		// Nothing is created unless there is an active list. The progress dialog closes when the
		// request ends, and the selector only after creation succeeds.
		if (ShoppingListController.getInstance().getActiveShoppingList() != null) {
			CustomProgressDialog.getInstance(context).show();
			ShoppingListController.getInstance().createNewList(new UIHandler() {

				@Override
				public void onSuccess() {
					closeFrag();
				}

				@Override
				public void onFailure(String error) {
					super.onFailure(error);
				}

				@Override
				public void onFinish() {
					CustomProgressDialog.getInstance(context).dismiss();
				}
			});
		}
	}

	private void closeFrag() {
		dismiss();
	}

	public interface OnFragmentInteractionListener {
	}

}
