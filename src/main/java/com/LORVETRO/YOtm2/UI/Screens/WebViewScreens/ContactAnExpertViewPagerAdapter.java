/*
 * Supplies ViewPager pages as inflated layouts, not fragments: each entry of fragmentsID is a
 * layout resource inflated on demand, and the returned view itself serves as the page key.
 */
package com.LORVETRO.YOtm2.UI.Screens.WebViewScreens;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAnExpertViewPagerAdapter extends PagerAdapter {

	private final List<Integer> fragmentsID = new ArrayList<>();

	public ContactAnExpertViewPagerAdapter() {
		// The same layout id is added twice, so getCount returns 2 and both pages show that
		// layout.
		final Integer layoutID = R.layout.contact_an_expert_welcome_screen_1;
		add(layoutID);
		add(layoutID);
	}

	public void add(Integer layoutID) {
		fragmentsID.add(layoutID);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Integer layoutID = fragmentsID.get(position);
		// attachToRoot is false so the next line adds the view exactly once.
		ViewGroup layout = (ViewGroup) LayoutInflater.from(GlobalVarClass.getInstance().getMainActivity().getApplicationContext()).inflate(layoutID, container, false);

		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return fragmentsID.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, since instantiateItem returns the view itself as the key.
		return view == object;
	}
}
