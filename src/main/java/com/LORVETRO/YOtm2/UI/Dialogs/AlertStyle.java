/*
 * Abstract base for alert styles. Subclasses supply setDesign and initDesign and may override the
 * empty next and back button hooks. The base keeps a log tag, a style type number and the
 * CustomDialogRound it is attached to.
 */
package com.LORVETRO.YOtm2.UI.Dialogs;

public abstract class AlertStyle
{
    protected String TAG;

    protected int styleType;

    protected CustomDialogRound dialog;

    //region     ====== Constructor ======
    public AlertStyle()
    {
        // Without an explicit tag, the runtime class name is used, so each subclass logs under its
        // own name.
        TAG = getClass().getSimpleName();
    }

    public AlertStyle(String moduleTag)
    {
        TAG = moduleTag;
    }

    protected void setDialog(CustomDialogRound dialog)
    {
        this.dialog = dialog;
    }
    //endregion

    protected void setStyleType(int styleType)
    {
        this.styleType = styleType;
    }

    /**
     * Needs setDialog to have been called first, because the new dialog takes its activity from
     * the attached one.
     */
    protected void showAlert(AlertStyle alert)
    {
        CustomDialogRound dialog = new CustomDialogRound(this.dialog.currentActivity,alert);
        dialog.show();
    }

    public abstract void setDesign();
    public abstract void initDesign();

    public void onNextButtonClicked()
    {

    }

    public void onBackButtonClicked()
    {

    }

    @SuppressWarnings("unused")
    public void dismiss()
    {
        dialog.dismiss();
    }

}
