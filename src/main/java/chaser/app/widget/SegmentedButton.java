/*
 * Keeps the selected index and makes the checked state of each toggle child match it. Clicks on
 * any child go through one shared listener that selects that child's position.
 */
package chaser.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

/**
 * A row of toggle buttons of which exactly one is selected; the first is selected by default.
 */
public class SegmentedButton extends LinearLayout {

    private int selectedIndex;

    /**
     * indexOfChild gives the clicked button's position, so a single listener serves every button
     * without per-button state.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            select(indexOfChild(v));
        }
    };

    public SegmentedButton(Context context) {
        super(context);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearButtons() {
        removeAllViews();
        // Resetting to 0 makes the next addButtons select the first button.
        selectedIndex = 0;
    }

    public void addButtons(String... labels) {
        for (String label : labels) {
            ToggleButton button = new ToggleButton(getContext());
            button.setTextOn(label);
            button.setTextOff(label);
            button.setOnClickListener(clickListener);
            // A width of 0 with weight 1 gives every button an equal share of the row.
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Reapplies the current selection, so new buttons start unchecked unless they sit at the
        // selected index, and adding more buttons keeps the earlier choice.
        select(selectedIndex);
    }

    public int getSelectedButtonIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        selectedIndex = index;
        // Every child must be a ToggleButton for this cast to succeed.
        for (int i = 0; i < getChildCount(); i++) {
            ((ToggleButton) getChildAt(i)).setChecked(i == index);
        }
    }
}
