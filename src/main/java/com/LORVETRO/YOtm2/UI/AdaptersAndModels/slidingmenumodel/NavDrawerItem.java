package com.LORVETRO.YOtm2.UI.AdaptersAndModels.slidingmenumodel;

/**
 * One row of the sliding menu; only its title is kept, icons are mapped by position in the adapter.
 */
public class NavDrawerItem
{
    private String title;

    public NavDrawerItem(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
