/*
 * An activity that shows the pages from ViewPagerAdapter in a ViewPager and links a
 * CirclePageIndicator to the pager, so its dots follow the current page.
 */
package chaser.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import chaser.app.adapters.ViewPagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows pages in a view pager with a circle page indicator
 */
public class VideoDialogFragment extends ActionBarActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_dialog);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        // The pager already has its adapter at this point, which the indicator needs before it can
        // count and draw the pages.
        titleIndicator.setViewPager(viewPager);
    }
}
