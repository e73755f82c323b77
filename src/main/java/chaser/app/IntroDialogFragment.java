/*
 * Builds an intro pager: it inflates the layout, gives the ViewPager a ViewPagerAdapter over this
 * fragment's child fragment manager, and links the circle indicator so its dots follow the page
 * shown.
 */
package chaser.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chaser.app.adapters.ViewPagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

public class IntroDialogFragment extends Fragment {


    public IntroDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_intro_dialog, container, false);
        ViewPager pager = (ViewPager)v.findViewById(R.id.viewPager);
        // The child fragment manager keeps the page fragments nested inside this fragment.
        pager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        CirclePageIndicator titleIndicator = (CirclePageIndicator)v.findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);

        return v;
    }


}
