/*
 * Click handler for the button that confirms a new quantity on a shopping list row's edit back
 * view. It slides the back view away and restores the front view. Then, if the entered quantity
 * differs from the product's, it shows the shared progress dialog and asks the shopping list
 * controller to change it; on success the product, the adapter and the activity's list are
 * updated.
 */
package chaser.app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import chaser.app.ShoppingListActivity;
import chaser.app.UpdateListener;
import chaser.app.adapters.ShoppingListAdapterChaser;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.model.Product;

public class SubmitQuantityClickListener implements View.OnClickListener {

	int productID;
	Product p;
	ShoppingListAdapterChaser.ViewHolder finalHolder;
	Context context;
	ShoppingListAdapterChaser adapterChaser;
	private UpdateListener listener;

	public SubmitQuantityClickListener(ShoppingListAdapterChaser adapterChaser,
			Context context, ShoppingListAdapterChaser.ViewHolder holder, int productID, Product product,
			ShoppingListActivity activity) {

		finalHolder = holder;
		this.productID = productID;
		p = product;
		this.context = context;
		this.adapterChaser = adapterChaser;
		this.listener = activity;
	}

	@Override
	public void onClick(View v) {
		TranslateAnimation moveleft = new TranslateAnimation(Animation.ABSOLUTE,
				0f, Animation.ABSOLUTE, -560f, Animation.ABSOLUTE, 0f,
				Animation.ABSOLUTE, 0f);
		moveleft.setDuration(200);
		moveleft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				finalHolder.frontView.setVisibility(View.VISIBLE);
				finalHolder.backView.clearAnimation();
				finalHolder.backView.setVisibility(View.GONE);
				finalHolder.showEdit = false;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		finalHolder.backView.startAnimation(moveleft);
		// The quantity text must hold a plain decimal integer, or Integer.parseInt throws
		// NumberFormatException.
		int quantity = Integer.parseInt((String) finalHolder.setQuantityText
				.getText());

		if (p.getQuantity() != quantity) {

			CustomProgressDialog.getInstance(context).show();
			int id = p.getProductID();
			// A product with a nonzero oldProductID is changed under that id instead of its own.
			if (p.getOldProductID() != 0) {
				id = p.getOldProductID();
			}
			ShoppingListController.getInstance().changeProductQuantity(id,
					quantity, new UIHandler() {

						@Override
						public void onSuccess() {
							// The local product changes only after the controller reports success,
							// so a failed change leaves the row as it was.
							p.setQuantity(quantity);
							adapterChaser.notifyDataSetChanged();
							listener.updateList();
						}

						@Override
						public void onFinish() {

						}
					});

		}

	}
}
