/*
 * Shows the permission screens as a swipeable pager with a dot indicator, then continues to
 * FragTermsOfService once permissions are in place. The Agree button asks Utils to check and
 * request permissions, and moves on only when that check returns true. With autoSkip set, onResume
 * moves on by itself as soon as all permissions are already granted. Picking a language replaces
 * this fragment with a fresh instance that reopens on the same page and keeps the autoSkip
 * setting.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLanguagePickerDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.permissionscrollview.PermissionFragmentCollectionAdapter;

public class FragPermissionsPager extends FragGeneralScreen
{
	private ImageView[] dots;
	private int dotsCount;
	private PermissionFragmentCollectionAdapter adapter;
	private ViewPager viewPager;
	private LinearLayout SliderDotsPanel;
	/**
	 * Becomes true after the first permanently-denied result and then stays true; onNextClicked
	 * passes its negation to the permission check.
	 */
	private boolean wasPermissionPermanentlyDeniedAlertRaised = false;
	private FragGeneralScreen nextFragment = new FragTermsOfService();
	/**
	 * When false, onResume never skips ahead, which lets FragTermsOfService return here without
	 * being sent straight back.
	 */
	private boolean autoSkip = true;
	public FragPermissionsPager(boolean b) {
		autoSkip = b;
	}
	public FragPermissionsPager() { }
	// Choose in which permissions-screen should we start (when changing a language)
	public int initiatePagePos = 0;

	@Override
	protected FragmentDecorator decorate(FragmentDecorator decorator)
	{
		return decorator.decorate(new FragLanguagePickerDecorator()
		{
			@Override
			protected void onItemSelected(int languageIndex)
			{
				// The fresh instance is made with the no-argument constructor, so autoSkip has to
				// be copied explicitly below.
				FragPermissionsPager newInstance = new FragPermissionsPager();
				// Keep the currently shown page after the language change
				newInstance.initiatePagePos = viewPager.getCurrentItem();
				newInstance.autoSkip = autoSkip;
				rawCallFragment(newInstance);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setLayoutID(R.layout.fragment_permissions_pager);
		rootView = super.onCreateView(inflater, container, savedInstanceState);

		setActionBar(View.VISIBLE);
		enableMenu(false);
		setTitle(getResString(R.string.scrn_permissions));
        setNextButton(getResString(R.string.txt_permission_agree));         // set button name
        btnNext.setBackgroundColor(getResColor(R.color.pink_button));         // set button background
        setBackButton(View.GONE);                         // set back button visible or gone

		// Make ViewPager Object
		viewPager = rootView.findViewById(R.id.permissions_pager);
		SliderDotsPanel = rootView.findViewById(R.id.SliderDots);

		// Set Adapter PermissionFragmentCollectionAdapter to it
		adapter = new PermissionFragmentCollectionAdapter(getChildFragmentManager(), this.getMainActivity());
		viewPager.setAdapter(adapter);
		adapter.getItem(0);
		// Dot Control
		dotsCount = adapter.getCount();
		dots = new ImageView[dotsCount];
		DotsControl();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // "Scroll" to the initially chosen fragment
        viewPager.setCurrentItem(initiatePagePos);
    }

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume, so coming back to this screen with all permissions granted moves
		// on again while autoSkip is true.
		if (autoSkip) {
			if (Utils.arePermissionsGranted(getMainActivity(), Utils.PermissionType.ALL)) {
				callFragmentWithBack(nextFragment);
			}
		}
	}

	// Dot Control Function
	private void DotsControl()
	{
		for (int i = 0; i < this.dotsCount; i++)
		{
			// Set Dot Icon Inactive to Dot Image
			dots[i] = new ImageView(getMainActivity());
			dots[i].setImageDrawable(ContextCompat.getDrawable(getMainActivity().getApplicationContext(), R.drawable.nonactive_dot_dark));

			// Set dot margins
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// Margins are raw pixels: 8 on the left and 8 on the right of each dot.
			params.setMargins(8, 0, 8, 0);
			SliderDotsPanel.addView(dots[i], params);
		}
		// First Dot is Active Dot
		dots[0].setImageDrawable(ContextCompat.getDrawable(getMainActivity().getApplicationContext(), R.drawable.active_dot_dark));

		// Add ViewPager onPageChangeListener
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int postion, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int postion)
			{
				// On each page change every dot is reset to inactive and only the dot at the
				// selected position is made active; for example, selecting page 1 of 3 leaves dots
				// 0 and 2 inactive.
				for (int i = 0; i < dotsCount; i++)
				{
					// Set Nonactive Dot for all dot images
					dots[i].setImageDrawable(ContextCompat.getDrawable(getMainActivity().getApplicationContext(), R.drawable.nonactive_dot_dark));
				}
				// Postion Dot in this Slider is Active Dot
				dots[postion].setImageDrawable(ContextCompat.getDrawable(getMainActivity().getApplicationContext(), R.drawable.active_dot_dark));
			}

			@Override
			public void onPageScrollStateChanged(int onPageScrollStateChanged) { }
		});
	}

	@Override
	public void onNextClicked()
	{
		// Navigates only when the check returns true; the third argument is true until a permanent
		// denial has been reported and false afterwards.
		if (Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(), Utils.PermissionType.ALL,
				!wasPermissionPermanentlyDeniedAlertRaised))
		{
			callFragmentWithBack(nextFragment);
		}
	}

	@Override
	public void onSystemPermissionsRequestFailedSincePermanentlyDenied(String[] permissions, int[] grantResults)
	{
		 	// Only the first report changes the flag; later reports leave it true.
		 	if (!wasPermissionPermanentlyDeniedAlertRaised)
            {
                wasPermissionPermanentlyDeniedAlertRaised = true;
            }
	}
}
