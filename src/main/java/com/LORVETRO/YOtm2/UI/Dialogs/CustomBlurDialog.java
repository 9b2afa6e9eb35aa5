/*
 * Shows a dialog over an optional blur view, built from a layout with a message area, an OK
 * button, an optional cancel button and an optional X button. The chained setters only store
 * values. onCreate, which Dialog runs on the first show, reads them to size the window, fill the
 * message and wire the buttons. The dialog starts invisible. Work that needs measured views is
 * queued as post events, which run on the next window focus change: show queues making the dialog
 * visible, and onCreate queues text scaling. The blur view is visible only while the dialog is
 * attached.
 */
package com.LORVETRO.YOtm2.UI.Dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import eightbitlab.com.blurview.BlurView;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class CustomBlurDialog extends Dialog
{
    private static final String TAG = CustomBlurDialog.class.getSimpleName();

    static
    {
        // Hands this class's tag to FBLog once, when the class is loaded.
        FBLog.addTagsToFile(TAG);
    }

    // Callback that receives the dialog itself; it is used both for the create listener and for
    // the queued post events.
    public static abstract class CustomDialogListener
    {
        protected abstract void onEvent(CustomBlurDialog customDialog);
    }

    private final GlobalVarClass GVC = GlobalVarClass.getInstance();
    // The width is this fraction of the screen width, but the height is a fraction of that
    // computed width, not of the screen height.
    private float dialogWidthSizeRatio = 0.6f;
    private float dialogHeightSizeRatio = 1.0f;
    private boolean isXbuttonEnabled = false;

    // When true, any button click dismisses the dialog before the click listener is told.
    private boolean autoCloseDialog = true;

    private BlurView blurView;

    // Both stay null until setupButtons runs inside onCreate, so they can't be touched before the
    // first show.
    public AppCompatButton btnOk, btnCancel;

    @SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
    private DialogInterface.OnClickListener onClickListener;
    private CustomDialogListener onCreateListener = null;
    @SuppressWarnings("Convert2Lambda")
    private ViewStub.OnInflateListener onLayoutInflateListener;

    //region     ====== Constructors ======
    public CustomBlurDialog()
    {
        // The no-argument form borrows the main activity and the shared blur view; if reading the
        // shared view throws, the dialog simply runs without blur.
        super(GlobalVarClass.getInstance().getMainActivity());
        try { blurView = FragGeneralScreen.blurView; }
        //noinspection CatchMayIgnoreException
        catch(Exception e) { blurView = null; }
    }

    @SuppressWarnings("unused")
    public CustomBlurDialog(FragmentActivity context, BlurView blurView)
    {
        super(context);
        this.blurView = blurView;
    }

    @SuppressWarnings("unused")
    public CustomBlurDialog(BlurView blurView)
    {
        super(GlobalVarClass.getInstance().getMainActivity());
        this.blurView = blurView;
    }
    //endregion

    //region     ====== Initializers ======
    //region         ===== CancelButtonText =====
    String cancelBtnStr;
    //endregion

    //region         ===== OkButtonText =====
    String okBtnStr;
    //endregion

    //region         ===== Message =====
    String messageStr;
    // Points at the stub only when a custom message layout is used.
    ViewStub viewMessageLayout;
    // An Integer rather than an int, so that null can mean no custom layout was given.
    Integer messageLayerID;
    //endregion

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, or the framework throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_blur);

        // First hide the whole dialog so it does not show up until every component is resized
        findViewById(R.id.blur_dialog).setVisibility(View.INVISIBLE);

        // Set transparent background
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Sizing is done before the contents are filled, while the dialog is still invisible.
        setupDialogSize();

        // The back key and outside touches won't close the dialog; only the buttons, or code, can.
        setCancelable(false);

        setupMessage();
        setupButtons();

        // Queued rather than run now, because text sizes can only be compared once the views are
        // laid out.
        postEvents.add(new CustomDialogListener()
        {
            /** This will run "on show" to scale texts to a smaller size in case it has more width than it's components.
             */
            @Override
            protected void onEvent(final CustomBlurDialog customDialog)
            {
                // ====== Buttons ======
                {
                    // Scale both buttons to the smallest text to match them
                    if(cancelBtnStr != null)
                        FragGeneralScreen.adjustAllToSmallestTextSize(customDialog.btnCancel, customDialog.btnOk);

                    // Text got too small: allow two lines and auto size again
                    if(customDialog.btnOk.getTextSize() < FragGeneralScreen.spToPx(9f))
                    {
                        // getTextSize returns pixels, so the 9sp floor is converted the same way;
                        // below it, both buttons get two lines and auto-size from 10 to 12 sp in 1
                        // sp steps.
                        Button warnBtn[] = new Button[]{customDialog.btnOk,customDialog.btnCancel};

                        // The cancel button is reconfigured too, even when it is hidden in
                        // single-button mode.
                        for(int i = 0; i < 2; i++)
                        {
                            warnBtn[i].setMaxLines(2);
                            FragGeneralScreen.setAutoSizeText(warnBtn[i],10,12,1,TypedValue.COMPLEX_UNIT_SP);
                        }

                        // Scale both buttons to the smallest text to match them
                        if(cancelBtnStr != null)
                            FragGeneralScreen.adjustAllToSmallestTextSize(customDialog.btnCancel, customDialog.btnOk);

                    }

                }
                // ====== Message ======
                if(messageStr != null) adjustMessageTextSize();
            }
        });

        // Runs last, so the listener sees the buttons and message already set up.
        if(onCreateListener != null) onCreateListener.onEvent(this);
    }

    //region     ===== setupDialogSize =====
    private void setupDialogSize()
    {
        View dialogView = findViewById(R.id.blur_dialog);
        ViewGroup.LayoutParams params = dialogView.getLayoutParams();

        // Example: a 1000 px screen with the defaults 0.6 and 1.0 gives 600 px wide and 600 px
        // high; a height ratio of 0.5 would give 300 px.
        params.width = (int)(GVC.getScreenWidth() * dialogWidthSizeRatio);
        params.height = (int)(params.width * dialogHeightSizeRatio);

        dialogView.setLayoutParams(params);

    }
    //endregion

    //region     ===== setupMessage =====
    private void setupMessage()
    {
        TextView txtMessage = findViewById(R.id.txt_blur_dialog_message);

        // A custom layout takes precedence over the HTML text. The plain text view is hidden, and
        // making the stub visible inflates it. The inflate listener is attached first so that it
        // is called.
        if(messageLayerID != null)
        {
            txtMessage.setVisibility(TextView.GONE);

            viewMessageLayout = findViewById(R.id.blur_dialog_message_layout);
            viewMessageLayout.setLayoutResource(messageLayerID);
            viewMessageLayout.setOnInflateListener(onLayoutInflateListener);
            viewMessageLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // With neither a layout nor text, the text view keeps whatever the layout file gave
            // it.
            if(messageStr != null)
            {
                txtMessage.setText(Html.fromHtml(messageStr));
                FragGeneralScreen.optimizeOversizeText(txtMessage);
            }
        }
    }
    //endregion

    //region     ===== setupButtons =====
    private void setupButtons()
    {
        RelativeLayout xButtonLayout = findViewById(R.id.layout_blur_dialog_x);
        Button xButton = findViewById(R.id.btn_blur_dialog_x);

        // Both the X and its surrounding area forward to the same click listener below.
        xButtonLayout.setVisibility(isXbuttonEnabled ? RelativeLayout.VISIBLE:RelativeLayout.GONE);

        //Finds the "accept" and "cancel" buttons
        btnOk = findViewById(R.id.btn_ok_blur_dialog);
        btnCancel = findViewById(R.id.btn_cancel_blur_dialog);

        // If cancel text is null, only one button is shown
        if(cancelBtnStr == null)
            setSingleButton();
        else
        {
            btnCancel.setText(cancelBtnStr);
            FragGeneralScreen.optimizeOversizeText(btnCancel);
        }


        // A null OK text leaves the label from the layout file in place.
        if (okBtnStr != null)
        {
            btnOk.setText(okBtnStr);
            FragGeneralScreen.optimizeOversizeText(btnOk);
        }

        //Defines the onClick Listener
        Button.OnClickListener listener = new Button.OnClickListener()
        {
            @SuppressWarnings("Convert2Lambda")
            @Override
            public void onClick(View view)
            {
                // Dismissal comes before the callback, so the listener runs with the dialog
                // already going away.
                if(autoCloseDialog)
                    dismiss();

                // With no listener, a click only closes the dialog, and only if auto-close is on.
                if(onClickListener == null)
                    return;

                //region         ===== Getting Button ID =====
                int id;
                // Maps the clicked view to a DialogInterface constant: the X or its area gives
                // NEUTRAL, OK gives POSITIVE and cancel gives NEGATIVE. Any other view returns
                // without calling the listener.
                switch (view.getId())
                {
                    case R.id.btn_blur_dialog_x:
                    case R.id.layout_blur_dialog_x:
                    {
                        FBLog.d(TAG,"pressed dialog button: [X]");
                        id = DialogInterface.BUTTON_NEUTRAL;
                        break;
                    }

                    case R.id.btn_ok_blur_dialog:
                    {
                        FBLog.d(TAG,"pressed dialog button: \""+btnOk.getText() + "\"");
                        id = DialogInterface.BUTTON_POSITIVE;
                        break;
                    }

                    case R.id.btn_cancel_blur_dialog:
                    {
                        FBLog.d(TAG,"pressed dialog button: \""+btnCancel.getText() + "\"");
                        id = DialogInterface.BUTTON_NEGATIVE;
                        break;
                    }

                    default:
                        return;
                }
                onClickListener.onClick(CustomBlurDialog.this,id);
                //endregion
            }
        };

        //Set click listeners
        this.findViewById(R.id.btn_ok_blur_dialog).setOnClickListener(listener);
        // One listener instance serves all four clickable views; the view id tells them apart.
        this.findViewById(R.id.btn_cancel_blur_dialog).setOnClickListener(listener);

        //On clicking "x" button or it's area
        xButtonLayout.setOnClickListener(listener);
        xButton.setOnClickListener(listener);
    }
    //endregion

    //region     ===== setSingleButton =====
    private void setSingleButton()
    {
        //region         ===== ok button styling (only) =====
        Button okButton = findViewById(R.id.btn_ok_blur_dialog);

        //Hides the "cancel" button
        findViewById(R.id.btn_cancel_blur_dialog).setVisibility(Button.GONE);

        //Change ok button background
        okButton.setBackground(null);
        // The background is cleared first, then replaced with the drawable used when OK is the
        // only button.
        okButton.setBackgroundResource(R.drawable.btn_bottom_blur_dialog);
        //endregion
    }
    //endregion

    //region     ===== adjustMessageTextSize =====
    @SuppressWarnings("WeakerAccess")
    public void adjustMessageTextSize()
    {
        // Auto-sizes the message from 1 to 1000 in steps of 1 to learn the largest size that fits.
        // If that exceeds the OK button's size, the message is fixed at the button size plus at
        // most 8 px. Example: button 30 px, fit 50 px gives 30 + min(8, 20) = 38 px; fit 34 px
        // gives 30 + 4 = 34 px.
        AppCompatTextView messageTextView = findViewById(R.id.txt_blur_dialog_message);

        AppCompatButton okBtn = findViewById(R.id.btn_ok_blur_dialog);
        float okBtnTextSize = okBtn.getTextSize();

        FragGeneralScreen.setAutoSizeText(messageTextView,1,1000,1);
        float messageTextSize = messageTextView.getTextSize();

        // When the fitted size is no larger than the button's, auto-sizing stays on and nothing
        // else changes.
        if(messageTextSize <= okBtnTextSize) return;

        float toAdd = Math.min(8,messageTextSize - okBtnTextSize);
        // Auto-sizing is cleared first, so that it does not override the fixed pixel size set
        // next.
        FragGeneralScreen.clearAutoSizeText(messageTextView);

        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,okBtnTextSize + toAdd);
    }
    //endregion

    //region     ===== Setters =====

    //region         ===== setBtnText =====
    public CustomBlurDialog setButtonsText(String btnCancelText, String btnOkText)
    {
        // A null cancel text makes onCreate hide the cancel button and show OK alone.
        cancelBtnStr = btnCancelText;
        okBtnStr = btnOkText;

        return this;
    }
    //endregion

    //region         ===== setOnClickListener =====
    public CustomBlurDialog setOnClickListener(DialogInterface.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;

        return this;
    }
    //endregion

    //region         ===== setDialogSizeRatio =====
    @SuppressWarnings("SameParameterValue")
    public CustomBlurDialog setDialogSizeRatio(float widthRatio, float heightRatio)
    {
        // Read only in onCreate, so a change after the first show does not resize the dialog.
        dialogWidthSizeRatio = widthRatio;
        dialogHeightSizeRatio = heightRatio;

        return this;
    }
    //endregion

    //region         ===== enableXbutton =====
    public CustomBlurDialog enableXbutton()
    {
        // There is no way to turn the X back off once it is enabled.
        if(!isXbuttonEnabled)
            isXbuttonEnabled = true;

        return this;
    }
    //endregion

    //region         ===== setMessageHtmlText =====
    public CustomBlurDialog setMessageHtmlText(String htmlText)
    {
        messageStr = htmlText;

        return this;
    }
    //endregion

    //region         ===== setMessageLayout =====
    public CustomBlurDialog setMessageLayout(int layoutID, ViewStub.OnInflateListener onLayoutInflateListener)
    {
        // When set, this wins over any HTML message text.
        messageLayerID = layoutID;
        this.onLayoutInflateListener = onLayoutInflateListener;

        return this;
    }

    // Keeps any inflate listener that was set earlier, since that field is left untouched.
    public CustomBlurDialog setMessageLayout(int layoutID)
    {
        messageLayerID = layoutID;
        return this;
    }
    //endregion

    //region         ===== setEnableAutoCloseDialog =====
    @SuppressWarnings("SameParameterValue")
    public CustomBlurDialog setEnableAutoCloseDialog(boolean value)
    {
        autoCloseDialog = value;
        return this;
    }
    //endregion

    public CustomBlurDialog setOnDismissListener1(final DialogInterface.OnDismissListener onDismiss)
    {
        // Wraps the framework setter so it can be chained.
        this.setOnDismissListener(onDismiss);
        return this;
    }

    public CustomBlurDialog setOnCreateListener(CustomDialogListener onCreateListener)
    {
        // Must be set before the first show, because it is only called from onCreate.
        this.onCreateListener = onCreateListener;
        return this;
    }

    public CustomBlurDialog disableBackgroundDim()
    {
        // Clearing FLAG_DIM_BEHIND stops the window from darkening what lies behind the dialog.
        this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }
    //endregion

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Hiding the blur on detach means it shows only while this dialog is on screen.
        if(blurView != null) blurView.setVisibility(View.GONE);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(blurView != null)
        {
            blurView.setVisibility(View.VISIBLE);
            // With a blur view present, the dim is dropped so that the blur is the only background
            // effect.
            disableBackgroundDim();
        }
    }

    //region     ===== Post Events =====

    /**
     * Runs the events added with "addPostEvent" methods when the window focus changes, then clears them. This is used so measurements can be made once the dialog is laid out.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Runs on any focus change, gained or lost. Clearing afterwards makes each queued event
        // run only once, and events added later wait for the next change.
        runPostEvents();
        postEvents.clear();
    }

    /**
     * Show the dialog. This also adds a "post event" that makes the dialog visible.
     * @see #addPostEvent(CustomDialogListener)
     */
    @Override
    public void show()
    {
        FBLog.d(TAG,"Showing blur background dialog");

        // Queued again on every show, because the list is emptied each time the events run.
        addPostEvent(new CustomDialogListener()
        {
            @Override
            protected void onEvent(CustomBlurDialog customDialog)
            {
                customDialog.findViewById(R.id.blur_dialog).setVisibility(View.VISIBLE);
            }
        });

        // On the first call, this triggers onCreate, which queues the text scaling after the
        // visibility event.
        super.show();
    }

    private void runPostEvents()
    {
        // Events run in the order they were added.
        for(CustomDialogListener event: postEvents)
            event.onEvent(this);
    }

    private final ArrayList<CustomDialogListener> postEvents = new ArrayList<>();

    /**
     * Adds event to be run when the dialog is displayed to user.
     */
    public CustomBlurDialog addPostEvent(CustomDialogListener event)
    {
        // Returns this, so queuing can be chained with the other setters.
        postEvents.add(event);
        return this;
    }
    //endregion
}
