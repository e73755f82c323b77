/*
 * Touch listener for a shopping list row that turns horizontal drags into two slide states kept on
 * the row's view holder: a delete button revealed by a short left slide, and an edit back view
 * revealed by sliding the front view right. The drag's horizontal offset since ACTION_DOWN is
 * tracked in padding; once it passes 150 pixels either way, the holder's current flags pick which
 * animation runs, and each animation's end listener sets the visibility, padding and flag of the
 * new state. Swipes are acted on only while the row's checkbox area is gone.
 */
package chaser.app.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import chaser.app.R;
import chaser.app.adapters.ShoppingListAdapterChaser;

public class LeftRightSwipeTouchListener implements View.OnTouchListener {
    /**
     * Signed x offset of the current drag: positive to the right, negative to the left.
     */
    private int padding = 0;
    private int initialx = 0;
    private int currentx = 0;
    private ShoppingListAdapterChaser.ViewHolder viewHolder;

    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            padding = 0;
            initialx = (int) event.getX();
            currentx = (int) event.getX();
            // The holder comes from the row's tag under R.string.holder; a row without one gives
            // null and no swipe is acted on.
            viewHolder = (ShoppingListAdapterChaser.ViewHolder) v.getTag(R.string.holder);
            return false;
        }
        // A move updates the offset and then falls through to the threshold checks below.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentx = (int) event.getX();
            padding = currentx - initialx;
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel reset the drag and skip the checks, so releasing the finger never
            // starts a slide.
            padding = 0;
            initialx = 0;
            return false;
        }
        if (viewHolder != null && viewHolder.checkboxParent.getVisibility() == View.GONE) {
            Log.d("Padding", "" + padding);
            // Right swipe: with the delete button showing, the row slides back 180 pixels and the
            // button hides; otherwise, if edit is not open yet, the front view slides 560 pixels
            // right to uncover the back view.
            if (padding > 150) {
                if (viewHolder.showDelete) {

                    TranslateAnimation moveRight = new TranslateAnimation(
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 180f,
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    moveRight.setDuration(100);
                    moveRight.setAnimationListener(new TranslateAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            v.clearAnimation();
                            viewHolder.deleteButton.setVisibility(View.GONE);
                            // Clearing the padding undoes the -180 left padding set when the
                            // delete button was revealed.
                            v.setPadding(0, 0, 0, 0);
                            viewHolder.showDelete = false;
                        }
                    });
                    // needUpdate on the parent list is cleared when delete closes and set when
                    // edit opens; the row's parent must be a PullToRefreshListView for this cast.
                    v.startAnimation(moveRight);
                    ((PullToRefreshListView) v.getParent()).needUpdate = false;
                } else {
                    if (!viewHolder.showEdit) {

                        TranslateAnimation moveRight = new TranslateAnimation(
                                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 560f,
                                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                        moveRight.setDuration(200);
                        moveRight.setAnimationListener(new TranslateAnimation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The back view is made visible before the front view is hidden,
                                // so the row is never left showing neither.
                                viewHolder.backView.setVisibility(View.VISIBLE);
                                v.clearAnimation();
                                viewHolder.frontView.setVisibility(View.GONE);
                                viewHolder.showEdit = true;
                            }
                        });

                        viewHolder.frontView.startAnimation(moveRight);
                        ((PullToRefreshListView) v.getParent()).needUpdate = true;
                    }
                }
            }
            // Left swipe mirrors the right: with edit open, the back view slides 560 pixels left
            // and the front view returns; otherwise, if delete is not showing, the row slides 180
            // pixels left and the delete button appears.
            if (padding < -150) {

                if (viewHolder.showEdit) {

                    TranslateAnimation moveleft = new TranslateAnimation(
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -560f,
                            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    moveleft.setDuration(200);
                    moveleft.setAnimationListener(new TranslateAnimation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewHolder.frontView.setVisibility(View.VISIBLE);
                            v.clearAnimation();
                            viewHolder.backView.setVisibility(View.GONE);
                            viewHolder.showEdit = false;
                        }
                    });
                    viewHolder.backView.startAnimation(moveleft);

                } else {
                    if (!viewHolder.showDelete) {
                        TranslateAnimation moveleft = new TranslateAnimation(
                                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -180f,
                                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                        moveleft.setDuration(100);
                        moveleft.setAnimationListener(new TranslateAnimation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                v.clearAnimation();
                                // The negative left padding keeps the row shifted by the animated
                                // 180 pixels once clearAnimation puts the view back in place.
                                v.setPadding(-180, 0, 0, 0);
                                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                                viewHolder.showDelete = true;
                            }
                        });

                        v.startAnimation(moveleft);
                    }
                }
            }
        }
        // Every event other than down, up and cancel is consumed, including moves still under the
        // threshold.
        return true;
    }
}
