/*
 * Non-cancelable loading dialog that plays a frame animation from its layout. It is handed out
 * through getInstance, which dismisses any earlier dialog before creating a new one. The shown
 * flag, animation and context are static, so every instance shares them.
 */
package chaser.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import chaser.app.R;

public class CustomProgressDialog extends ProgressDialog {

	private ImageView loadingImage;
	private static AnimationDrawable animation;
	private static CustomProgressDialog instance;
	private static CustomProgressDialog dialog;
	private static Context mcontext;
	private static boolean isShown;
	private static Handler mHandler;

	private CustomProgressDialog(Context context) {
		super(context);
		mcontext = context;
		setIndeterminate(true);
		setCancelable(false);
		isShown = false;
	}

	public static CustomProgressDialog getInstance(Context context) {

		if (instance != null) {
			instance.dismiss();
		}
		instance = new CustomProgressDialog(context);
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_screen);
		loadingImage = (ImageView) findViewById(R.id.loadingAnimation);
		// The animation exists only after onCreate, which the first super.show() triggers, so show
		// starts it after that call.
		animation = (AnimationDrawable) loadingImage.getBackground();

	}

	@Override
	public void show() {
		// The context must be an Activity for this cast; a second show, or a show on a finishing
		// activity, does nothing.
		if (!isShown && !((Activity) mcontext).isFinishing()) {
			super.show();
			isShown = true;
			animation.start();
		}
	}

	@Override
	public void dismiss() {

		// A finishing activity's window is still attached, so its dialog is dismissed too.
		if (isShown) {
			isShown = false;
			super.dismiss();
			animation.stop();
		} else {
			// When not shown, only the held instance is dropped.
			instance = null;
		}
	}
}
