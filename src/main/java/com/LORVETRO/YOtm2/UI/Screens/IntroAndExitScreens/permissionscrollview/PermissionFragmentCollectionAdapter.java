/*
 * Supplies the four permission pages to a pager and builds each one through
 * PermissionFragment.newInstance with the page position. FragmentPagerAdapter calls getItem only
 * when the manager does not already hold a fragment for that position.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.permissionscrollview;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class  PermissionFragmentCollectionAdapter extends FragmentPagerAdapter
{
    private Context mcontext;

    PermissionFragment permissionFragment;

    public PermissionFragmentCollectionAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        mcontext = context;
        permissionFragment=new PermissionFragment();
    }

    @Override
    public Fragment getItem(int position)
    {

        return PermissionFragment.newInstance(position, mcontext);
    }

    @Override
    public int getCount()
    {
        // Matches the positions newInstance distinguishes, 0 to 3.
        return 4;
    }
}
