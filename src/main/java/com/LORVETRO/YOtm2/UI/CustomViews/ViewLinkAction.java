/*
 * Link callback whose run method subclasses override; default does nothing.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

public class ViewLinkAction {

    public void run(){

    }
}
