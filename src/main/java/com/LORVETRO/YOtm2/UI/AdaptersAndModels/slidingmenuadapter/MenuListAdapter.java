/*
 * Binds the navigation drawer rows: one row per menu title, plus a separator row at position 5 and
 * a footer button as the last row, sized so that all rows together fill the drawer's height.
 * getView takes the height of the main activity's drawer layout from the global application object
 * and works out each row's height from it. It then resets every recycled row to a plain item and
 * applies the icon, separator, footer or archive fading for that position. The archive row at
 * position 3 is faded through updateArchiveAppearance, which also refreshes the shared
 * isArchiveEmpty flag.
 */
package com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.TestsResults;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenumodel.NavDrawerItem;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextView;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;
    final float SEPARATE_LINE_HEIGHT_RATIO=0.1f;
    final float FOOTER_BUTTON_HEIGHT_RATIO=1.85f;
    /**
     * Reassigned on every getView call, so it refers to the footer button of the most recently
     * bound row, not necessarily the footer on screen.
     */
    public CustomTextView btnMenuFooter;
    private GlobalVarClass GVC;

    public MenuListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems)
    {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.GVC = (GlobalVarClass) context.getApplicationContext();
    }

    @Override
    public int getCount()
    {
        // Two rows beyond the titles: the separator at position 5 and the footer at the end, so
        // every title after the separator sits one position later than its index.
        return navDrawerItems.size()+2;
    }

    @Override
    public Object getItem(int position)
    {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View convertViewNew=convertView;

        if (convertViewNew == null)
        {
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertViewNew = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        // Calculate
        float screenHeight=GVC.getMainActivity().findViewById(R.id.drawer_layout).getHeight();
        float heightButton=0;

        // The separator gets a tenth of an even share, the footer 1.85 shares, and the other
        // count-2 rows split what is left equally. With 11 titles (count 13) and a 1300 px drawer,
        // a share is 100 px: separator 10, footer 185, each other row (1300-195)/11 ≈ 100.45,
        // summing to 1300 before truncation to int.
        if(position==5) heightButton=(screenHeight/getCount())*SEPARATE_LINE_HEIGHT_RATIO;
        else if(position!=getCount()-1) heightButton=(screenHeight-((screenHeight/getCount())*(FOOTER_BUTTON_HEIGHT_RATIO+SEPARATE_LINE_HEIGHT_RATIO)))/(float)(getCount()-2);
        else heightButton=(screenHeight/getCount())*FOOTER_BUTTON_HEIGHT_RATIO;

        // Calculate and set btnHeight
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) heightButton);
        convertViewNew.setLayoutParams(params);

        ImageView imgIcon = convertViewNew.findViewById(R.id.imgicon);
        btnMenuFooter =convertViewNew.findViewById(R.id.btn_menu_footer);
        ImageView separate=convertViewNew.findViewById(R.id.separator);
        RelativeLayout layListItem=convertViewNew.findViewById(R.id.layListItem);
        TextView txtTitle = convertViewNew.findViewById(R.id.txttitle);

        // Views are recycled, so every visibility and the alpha are reset here; otherwise a row
        // reused from the separator, footer or faded archive position would keep that look.
        btnMenuFooter.setVisibility(View.GONE);
        layListItem.setVisibility(View.VISIBLE);
        separate.setVisibility(View.GONE);
        imgIcon.setVisibility(View.VISIBLE);
        convertViewNew.setAlpha(1f);

        // True only for position size+1, the last row, which shows the footer button in place of
        // the item layout.
        if(navDrawerItems.size()==position-1) {
            btnMenuFooter.setVisibility(View.VISIBLE);
            layListItem.setVisibility(View.GONE);
            separate.setVisibility(View.GONE);
        }

        Integer imgId=null;
        // Positions 6 to 11 decrement position so the title lookup skips the separator slot: row 6
        // shows title 5. Rows with no case, such as the footer, leave imgId null.
        switch (position){
            case 0: imgId=R.drawable.ic_menu_item_10; break;
            case 1: imgId=R.drawable.ic_menu_item_settings; break;
            case 2: imgId=R.drawable.ic_menu_item_9; break;
            case 3: imgId=R.drawable.ic_menu_item_8; updateArchiveAppearance(convertViewNew); break;
            case 4: imgId=R.drawable.ic_menu_item_7; break;
            case 5: btnMenuFooter.setVisibility(View.GONE);
                layListItem.setVisibility(View.GONE);
                separate.setVisibility(View.VISIBLE); break;
            case 6: imgId=R.drawable.ic_menu_item_1; position-=1; break;
            case 7: imgId=R.drawable.ic_menu_item_2; position-=1; break;
            case 8: imgId=R.drawable.ic_menu_item_3; position-=1; break;
            case 9: imgId=R.drawable.ic_menu_item_4; position-=1; break;
            case 10: imgId=R.drawable.ic_menu_item_5; position-=1; break;
            case 11: imgId=R.drawable.ic_menu_item_6; position-=1; break;
        }

        // Only rows with an icon set a title; the others hide the icon with INVISIBLE, which keeps
        // its space.
        if(imgId!=null) {
            imgIcon.setImageResource(imgId);
            txtTitle.setText(navDrawerItems.get(position).getTitle());
        }
        else imgIcon.setVisibility(View.INVISIBLE);

        return convertViewNew;
    }

    /**
     * The archive counts as empty when there are no stored test results and demo mode is off. The
     * result is written to the shared flag before the row is faded to a third of its opacity.
     */
    public void updateArchiveAppearance(View convertViewNew){
        GVC.isArchiveEmpty=TestsResults.tests.size()==0&&!GVC.getDemoMode();
        if(GVC.isArchiveEmpty) convertViewNew.setAlpha(0.33f);
        else convertViewNew.setAlpha(1f);
    }
}
