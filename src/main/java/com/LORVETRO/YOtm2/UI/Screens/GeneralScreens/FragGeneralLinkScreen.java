/*
 * Shows a screen with a title, an HTML-formatted body and a tappable link that opens a URL in the
 * browser. The four values come from initialSetup, which must run before onCreateView because the
 * view copies the fields into its text views.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORVETRO.YOtm2.R;

public class FragGeneralLinkScreen extends FragGeneralScreen {


    protected TextView txtTitle;
    protected TextView txtBody;
    protected TextView txtLink;

    protected String URL;

    /**
     * These hold the displayed strings themselves and are passed straight to setText, not looked
     * up as resources.
     */
    protected String txtTitleID;
    protected String txtBodyID;
    protected String txtLinkID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // set layout ID
        setLayoutID(R.layout.link_layout_screen);

        // assign layout to variable
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // draw action bar X & hide navBar
        setActionBar(0);
        setNavBackNext(0);

        txtTitle = (TextView)rootView.findViewById(R.id.txt_title_linklayout);
        txtTitle.setText(txtTitleID);

        txtBody = (TextView)rootView.findViewById(R.id.txt_body_linklayout);
        // Only the body is parsed as HTML; title and link text are shown as plain text.
        txtBody.setText(Html.fromHtml(txtBodyID));

        optimizeOversizeText(txtBody);

        txtLink = (TextView)rootView.findViewById(R.id.txt_link_linklayout);
        txtLink.setText(txtLinkID);

        txtLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // URL is read when the link is tapped, so a later initialSetup call changes the
                // target without rebuilding the view.
                GVC.openLinkInBrowser(URL);
            }
        });


        return rootView;
    }

    // initial setup
    public void initialSetup(String txtTitleID, String txtBodyID, String txtLinkID, String URL) {
        // assign data
        this.txtTitleID = txtTitleID;
        this.txtBodyID = txtBodyID;
        this.txtLinkID = txtLinkID;
        this.URL = URL;
    }

    // color pink for Link screen
    protected void setNextBtnPinkColor() {
        btnNext.setBackgroundColor(getResColor(R.color.pink_button));
    }

}
