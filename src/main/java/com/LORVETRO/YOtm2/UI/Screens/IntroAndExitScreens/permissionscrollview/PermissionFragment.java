/*
 * Builds one page of the permissions pager. newInstance picks the page's title and message from
 * its position and stores them as fragment arguments. onCreateView reads them back, renders both
 * as HTML in two text views with the bundled Roboto font, and shrinks the message font to fit.
 * Because the text lives in arguments rather than fields, the framework can recreate the page with
 * the same content.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens.permissionscrollview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextView;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

public class  PermissionFragment extends Fragment
{
    private CustomTextView textViewTitle;
    private CustomTextView textViewMessage;

    /**
     * Positions 1 and 2 take their message from string resources by id, while the others look it
     * up by key through Langs.getHtmlString; the title is always a key resolved that way. Any
     * position outside 1 to 3, for example 0 or 7, gets the first page's text.
     */
    static PermissionFragment newInstance(int position, Context mcontext)
    {
        String message="";
        String title="";


        GlobalVarClass globalVar=GlobalVarClass.getInstance();
        PermissionFragment pf = new PermissionFragment();
        Bundle arguments = new Bundle();

        switch(position)
        {
            case 1:
                message=globalVar.getString(R.string.txt_permission_msg_2);
                title="txt_permission_title_2";
                break;
            case 2:
                message=globalVar.getString(R.string.txt_permission_msg_3);
                title="txt_permission_title_3";
                break;
            case 3:
                message=Langs.getHtmlString("txt_permission_msg_4");
                title="txt_permission_title_4";
                break;
            case 0:
            default:
                message=Langs.getHtmlString("txt_permission_msg_1");
                title="txt_permission_title_1";
                break;

        }
        // Both values are stored as already-resolved strings, so onCreateView needs no language
        // lookup.
        arguments.putString("title", Langs.getHtmlString(title));
        arguments.putString("message", message);
        pf.setArguments(arguments);//Pass info to fragment

        return pf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =inflater.inflate(R.layout.fragment_permission, container, false);
        textViewTitle = (CustomTextView) view.findViewById(R.id.txt_title);
        textViewTitle.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/roboto_regular.ttf"));
        String title = getArguments().getString("title");
        // Title and message both go through Html.fromHtml, so the stored strings may carry markup
        // such as bold or line breaks.
        textViewTitle.setText(Html.fromHtml(title));

        textViewMessage = (CustomTextView) view.findViewById(R.id.txt_display);
        textViewMessage.setTypeface(Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/roboto_regular.ttf"));
        String message = getArguments().getString("message");
        textViewMessage.setText(Html.fromHtml(message));

        // Runs after setText because the fitting works on the text the view already holds.
        FragGeneralScreen.optimizeOversizeText(textViewMessage); //adjusts font size according to longest word to fit inside TextView

        return view;
    }

}
