/*
 * Sets up the navigation drawer in an activity whose layout must already be inflated. It finds the
 * drawer views, locks the drawer closed, measures the usable screen and stores that size in the
 * global application object. It then attaches a MenuListAdapter built from the nav_drawer_items
 * string array. The public view fields let callers show or hide the menu, and updateList refreshes
 * the archive row after results change.
 */
package com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenuadapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenumodel.NavDrawerItem;

import java.util.ArrayList;

public class MenuListDrawer
{
    private String TAG = "MenuListDrawer";

    private Activity activity;
    public DrawerLayout mDrawerLayout;
    
    public MenuListAdapter adapter;
    public LinearLayout laySlidermenu;
    public ListView mDrawerList;
    
    public String[] navMenuTitles;
    
    public ArrayList<NavDrawerItem> navDrawerItems;
    private GlobalVarClass GVC;

    public MenuListDrawer(Activity activity){
        this.activity=activity;
        this.GVC=(GlobalVarClass) activity.getApplicationContext();
        setUI();
    }

    public void setVisible(boolean visible){
        // INVISIBLE rather than GONE keeps the menu's space in the layout.
        laySlidermenu.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        mDrawerList.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
    }

    private void setUI(){
        mDrawerLayout = activity.findViewById(R.id.drawer_layout);
        // Locked closed, so user swipes do not open the drawer; it can only be opened from code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        laySlidermenu = activity.findViewById(R.id.lay_slidermenu);
        mDrawerList = activity.findViewById(R.id.list_slidermenu);

        // Returning true for move events consumes them so the list does not scroll; down and up
        // events pass through, so row taps still work.
        mDrawerList.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        
        int width=(int)activity.getResources().getDisplayMetrics().widthPixels;
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // The action bar height stays 0 when the theme does not resolve actionBarSize.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,activity.getResources().getDisplayMetrics());
        }
        int statusBarHeight=getStatusBarHeight();

        int heightMax = activity.getResources().getDisplayMetrics().heightPixels;
        // Usable height: a 1920 px display with a 168 px action bar and a 72 px status bar gives
        // 1680.
        int height=heightMax-actionBarHeight-statusBarHeight;

        GVC.setScreenHeight(height);
        GVC.setScreenWidth(width);

        // The cast requires the list's parent to be a LinearLayout; the list is stretched to the
        // full display width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.width = width; // Set the new width
        mDrawerList.setLayoutParams(params);

        navDrawerItems = new ArrayList<>();
        navMenuTitles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        for(String title:navMenuTitles){
            navDrawerItems.add(new NavDrawerItem(title));
        }
        
        // The adapter adds the separator and footer rows on top of these items, so the array order
        // fixes which title lands at each position.
        adapter = new MenuListAdapter(activity.getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; the result is 0 if that dimension
        // is not defined.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    public void updateList() throws ArrayIndexOutOfBoundsException {
        // getChildAt indexes visible rows, so child 3 is the archive row only while the first
        // visible row is position 0. With fewer than four rows laid out, for example before the
        // first layout pass, it throws instead of fading anything. Unlike updateArchiveAppearance,
        // it fades only the layMenuItem frame.
        if(mDrawerList.getChildCount()>3) {
            FrameLayout layFrame = mDrawerList.getChildAt(3).findViewById(R.id.layMenuItem);

            GVC.isArchiveEmpty=TestsResults.tests.size()==0&&!GVC.getDemoMode();

            if(GVC.isArchiveEmpty) {
                layFrame.setAlpha(0.33f);
            }
            else layFrame.setAlpha(1f);
        }
        else throw new ArrayIndexOutOfBoundsException();
    }

}
