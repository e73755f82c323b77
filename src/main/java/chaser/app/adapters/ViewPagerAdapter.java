/*
 * Supplies a pager with four pages, one for each CONTENT entry; each page is a new VideoFragment
 * titled by its entry.
 */
package chaser.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import chaser.app.VideoFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	protected static final String[] CONTENT = new String[] { "This", "Is", "A",
			"Test", };
	protected static final int[] ICONS = new int[] {};

	private int mCount = CONTENT.length;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);

	}

	@Override
	public Fragment getItem(int position) {
		return VideoFragment.newInstance();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside CONTENT for any nonnegative position.
		return CONTENT[position % CONTENT.length];
	}

}
