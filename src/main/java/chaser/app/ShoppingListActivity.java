/*
 * Shows the active shopping list and the chain stores chosen for it, driving a chain of
 * asynchronous ShoppingListController calls from setupList. The chain runs
 * setupCurrentShoppingList, then getCurrentLocationAndReloadCurrentList (the saved shopping area
 * or one location fix), then loadListContent for the list metadata, then getChainStores for the
 * store strip and combination image, then updateListContent for the calculated items and total
 * price. The controller singleton, the last location fix and the current merge adapter are shared
 * by all steps. removeMenuBar enters shopping mode, and a pull on the list leaves it through
 * storeCombinationClicked, which may ask whether everything was bought and then offer to save or
 * empty the list.
 */
package chaser.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chaser.app.adapters.ShoppingPlacesAdapterChaser;
import chaser.app.controllers.ShoppingListController;
import chaser.app.controllers.UIHandler;
import chaser.app.controllers.UserController;
import chaser.app.model.Store;
import chaser.app.util.CircularImageView;
import chaser.app.util.CustomProgressDialog;
import chaser.app.util.OnSwipeTouchListener;
import chaser.app.util.PullToRefreshListView;
import chaser.app.util.TimeoutableLocationListener;

import com.commonsware.cwac.merge.MergeAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class ShoppingListActivity extends ActionBarActivity implements
		UpdateListener {
	/**
	 * Both hold this so the anonymous callbacks below can reach the activity without qualified
	 * this.
	 */
	private Context context = this;
	private ShoppingListActivity activity = this;

	private HListView shoppingplacesList;
	private RelativeLayout hideView;
	private PullToRefreshListView list;
	private EditText listName;
	private CircularImageView storeCombination;
	/**
	 * Controller singleton that owns all list and store state; onCreate fetches it again from the
	 * same getInstance.
	 */
	private ShoppingListController instance = ShoppingListController
			.getInstance();
	private TextView price;
	private MergeAdapter mergeAdapter;
	/**
	 * Null until a fix arrives; the shopping-area branch never sets it, so getChainStores may get
	 * null there.
	 */
	private Location location;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list_chaser);
		// The action bar is hidden; the layout's own views and swipes handle navigation.
		getSupportActionBar().hide();

		instance = ShoppingListController.getInstance();

		LinearLayout stealer = (LinearLayout) findViewById(R.id.focusStealer);
		RelativeLayout bg = (RelativeLayout) findViewById(R.id.mainbg);
		storeCombination = (CircularImageView) findViewById(R.id.imageView4);

		listName = (EditText) findViewById(R.id.listName);
		price = (TextView) findViewById(R.id.price);
		list = (PullToRefreshListView) findViewById(R.id.listView);
		shoppingplacesList = (HListView) findViewById(R.id.shoppingPlaces);
		hideView = (RelativeLayout) findViewById(R.id.hideView);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);

		storeCombination.setBorderColor(Color.BLACK);
		storeCombination.setBorderWidth(10);
		storeCombination.addShadow();
		// The focus stealer takes focus at start, so the list name field is not focused when the
		// screen opens.
		stealer.requestFocus();

		// Set a color scheme that matches your app theme

		mSwipeRefreshLayout.setColorScheme(R.color.yellow, R.color.yellow2,
				R.color.yellow3, R.color.yellow4);

		list.setEmptyView(findViewById(R.id.empty_list));
		listName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done key renames the list; false is returned so the key is not reported
				// as consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					CustomProgressDialog.getInstance(context).show();
					String name = listName.getText().toString();
					instance.changeListName(name, new UIHandler() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onFinish() {
							CustomProgressDialog.getInstance(context).dismiss();
						}
					});
				}
				return false;
			}
		});

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The swipe spinner stops at once and the progress dialog shows the reload
						// instead; while shopping mode is active nothing reloads.
						mSwipeRefreshLayout.setRefreshing(false);
						if (!list.isShoppingActivated()) {
							getCurrentLocationAndReloadCurrentList();
						}
					}
				});

		shoppingplacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				storeItemClicked(position);
			}

		});

		// Pulling the list down does not reload it; it leaves shopping mode through
		// storeCombinationClicked.
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				storeCombinationClicked();
			}
		});

		// A right swipe moves to the next list (+1), a left swipe to the previous (-1); on success
		// getChainStores reloads stores and the name for the new list.
		bg.setOnTouchListener(new OnSwipeTouchListener(context) {
			public void onSwipeRight() {
				CustomProgressDialog.getInstance(context).show();

				ShoppingListController.getInstance().changeList(1,
						new UIHandler() {

							@Override
							public void onSuccess() {
								getChainStores();
							}

							@Override
							public void onFinish() {
								CustomProgressDialog.getInstance(context)
										.dismiss();
							}
						});
			}

			public void onSwipeLeft() {
				CustomProgressDialog.getInstance(context).show();

				ShoppingListController.getInstance().changeList(-1,
						new UIHandler() {

							@Override
							public void onSuccess() {
								getChainStores();
							}

							@Override
							public void onFinish() {
								CustomProgressDialog.getInstance(context)
										.dismiss();
							}
						});
			}
		});

		setupList();
	}

	/**
	 * Two separate checks show at most one dialog: the first needs a bought list with products
	 * left, the second needs all products bought. Shopping mode ends right away either way, before
	 * the user answers.
	 */
	public void storeCombinationClicked() {
		boolean listBought = instance.isListBought();
		if (listBought && !instance.isAllProductsBought()) {
			showNotAllProductsSelected();
		}
		if (instance.isAllProductsBought()) {
			showSaveOrEmptyDialog();
		}
		instance.showCheckBox(false);
		hideView.setVisibility(View.VISIBLE);
		list.setShoppingActivated(false);
		list.getMergeAdapter().notifyDataSetChanged();
		list.smoothScrollToPosition(0);
	}

	/**
	 * Yes marks the remaining products bought before the save-or-empty choice; No goes straight to
	 * that choice with nothing marked.
	 */
	private void showNotAllProductsSelected() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.have_you_bought_all_products_message));
		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.yes_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CustomProgressDialog.getInstance(context).show();
						instance.buyRemainingProducts(new UIHandler() {

							@Override
							public void onSuccess() {
								showSaveOrEmptyDialog();
							}

							@Override
							public void onFinish() {
								CustomProgressDialog.getInstance(context)
										.dismiss();
							}
						});
					}
				});

		builder.setNegativeButton(getString(R.string.no_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						showSaveOrEmptyDialog();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The list is reloaded before the question. Save only closes the dialog, and Empty clears the
	 * list on the server side of the controller, then reloads everything again through setupList.
	 */
	private void showSaveOrEmptyDialog() {
		setupList();
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(getString(R.string.save_or_empty_products_on_list_message));
		builder1.setCancelable(true);

		builder1.setPositiveButton(getString(R.string.save_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder1.setNegativeButton(getString(R.string.empty_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CustomProgressDialog.getInstance(context).show();
						ShoppingListController.getInstance().emptyList(
								new UIHandler() {

									@Override
									public void onSuccess() {
										setupList();
									}

									@Override
									public void onFinish() {
										CustomProgressDialog.getInstance(
												context).dismiss();
									}
								});
					}
				});

		AlertDialog dialog1 = builder1.create();
		dialog1.show();
	}

	/**
	 * Toggles the tapped store's selection, lets the controller recompute its selection,
	 * recalculates the list for the new store set and redraws the combination image.
	 */
	private void storeItemClicked(int position) {
		ShoppingPlacesAdapterChaser adapter = (ShoppingPlacesAdapterChaser) shoppingplacesList
				.getAdapter();
		Store item = adapter.getItem(position);
		item.setSelected(!item.isSelected());
		adapter.notifyDataSetChanged();
		instance.updateSelected();
		updateListContent();
		storeCombination.setImageBitmap(instance.getStoreCombinationVeiw(context));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shopping_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Enters shopping mode: product checkboxes appear, products are reset and the header is
	 * hidden. mergeAdapter is only assigned in updateListContent's success callback, so a list
	 * must have loaded first.
	 */
	public void removeMenuBar(View v) {
		instance.showCheckBox(true);
		instance.resetProducts();
		mergeAdapter.notifyDataSetChanged();
		hideView.setVisibility(View.GONE);
		list.setShoppingActivated(true);
		list.smoothScrollToPosition(0);
	}

	// 
	// BUTTON LISTENERS
	// 

	public void showMenu(View v) {
		MenuFragment.newInstance().show(getFragmentManager(), null);
	}

	public void showHelp(View v) {
		Toast.makeText(context, "Help is under development", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Each success builds a new merge adapter and replaces the list's adapter, and the total price
	 * overwrites the complete price set by getChainStores.
	 */
	public void updateListContent() {
		CustomProgressDialog.getInstance(context).show();
		instance.getCalculatedShoppingList(new UIHandler() {

			@Override
			public void onSuccess() {
				mergeAdapter = instance.makeListContent(context, activity);
				list.setAdapter(mergeAdapter);
				price.setText(instance.getTotalPrice());
			}

			@Override
			public void onFinish() {
				CustomProgressDialog.getInstance(context).dismiss();
			}
		});

	}

	/**
	 * Fetches the list metadata and then the stores; the progress dialog shown here is closed by
	 * getChainStores.
	 */
	public void loadListContent() {
		CustomProgressDialog.getInstance(context).show();
		instance.getCurrentShoppingListMetadata(new UIHandler() {

			@Override
			public void onSuccess() {
				getChainStores();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * The name is taken from the active list before the store request. With stores, the strip,
	 * image and complete price are set and updateListContent follows; with none, the list is
	 * cleared and the header hidden.
	 */
	private void getChainStores() {
		CustomProgressDialog.getInstance(context).show();
		listName.setText(instance.getActiveShoppingList().getName());
		instance.getChainStores(location, new UIHandler() {

			@Override
			public void onSuccess() {
				hideView.setVisibility(View.VISIBLE);
				ArrayList<Store> currentStores = instance.getCurrentStores();
				if (currentStores.size() != 0) {
					ShoppingPlacesAdapterChaser ad = new ShoppingPlacesAdapterChaser(
							context, R.layout.shopping_places_item,
							currentStores);
					// Only an adapter with at least one item replaces the strip's current one.
					if (ad.getCount() != 0) {
						shoppingplacesList.setAdapter(ad);
					}
					storeCombination.setImageBitmap(instance
							.getStoreCombinationVeiw(context));
					price.setText(instance.getCompletePrice());
					updateListContent();
					CustomProgressDialog.getInstance(context).dismiss();
				} else {
					list.setAdapter(null);
					CustomProgressDialog.getInstance(context).dismiss();
					hideView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Start of the reload chain; the activity calls it on create and after the save-or-empty
	 * steps.
	 */
	public void setupList() {
		CustomProgressDialog.getInstance(context).show();
		instance.setupCurrentShoppingList(new UIHandler() {

			@Override
			public void onSuccess() {
				getCurrentLocationAndReloadCurrentList();
			}

			@Override
			public void onFinish() {
				CustomProgressDialog.getInstance(context).dismiss();
			}
		});
	}

	/**
	 * With a saved shopping area no fix is requested and the last stored location is reused.
	 * Otherwise one update is requested with a 5000 ms timeout: a fix stores the location and
	 * loads the list, and a timeout falls back to the provider's last known location or, with
	 * none, offers the location settings.
	 */
	public void getCurrentLocationAndReloadCurrentList() {
		CustomProgressDialog.getInstance(context).show();
		// Obtain the shared Location Manager
		if (UserController.getInstance().hasShoppingArea()) {
			loadListContent();
		} else {
			final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			// Picks the best enabled provider for coarse accuracy at medium power. With every provider
			// off there is none: the passive provider then waits out the timeout below.
			String bestProvider = lm.getBestProvider(criteria, true);
			final String provider = bestProvider == null ? LocationManager.PASSIVE_PROVIDER : bestProvider;
			// A null looper means the callbacks run on the calling thread's looper.
			lm.requestSingleUpdate(provider,
					new TimeoutableLocationListener(lm, 5000L,
							new TimeoutableLocationListener.TimeoutLisener() {

								@Override
								public void onTimeouted(
										LocationListener sender) {
									final Location lastKnownLocation = lm
											.getLastKnownLocation(provider);
									if (lastKnownLocation == null) {

										// The dialog and the reload below go through
										// runOnUiThread, so they run on the UI thread whichever
										// thread calls onTimeouted.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												CustomProgressDialog.getInstance(
														ShoppingListActivity.this.context).dismiss();
												AlertDialog.Builder builder = new AlertDialog.Builder(
														ShoppingListActivity.this.context);
												builder.setMessage(getString(R.string.no_location));
												builder.setCancelable(true);

												builder.setPositiveButton(
														getString(R.string.Options),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																// Opens the system location settings; nothing
																// reloads when the user comes back.
																startActivity(new Intent(
																		Settings.ACTION_LOCATION_SOURCE_SETTINGS));
															}
														});

												builder.setNegativeButton(
														getString(R.string.Cancel),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.dismiss();
															}
														});

												AlertDialog dialog = builder
														.create();
												dialog.show();
											}
										});
									} else {

										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												location = lastKnownLocation;
												loadListContent();
											}
										});
									}
								}
							}) {

						@Override
						public void onLocationChanged(Location location) {
							super.onLocationChanged(location);
							// The parameter shadows the field, so the field is set through
							// ShoppingListActivity.this.
							ShoppingListActivity.this.location = location;
							loadListContent();
						}
					}, null);
		}

	}

	/**
	 * Reloads metadata and stores with the current location, without asking for a new fix.
	 */
	@Override
	public void updateList() {
		loadListContent();
	}
}
