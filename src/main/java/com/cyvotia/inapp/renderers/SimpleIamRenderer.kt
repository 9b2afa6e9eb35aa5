/*
 * Shows a simple in-app message as a dialog with a title, an optional body and image, a close
 * button and up to three CTA buttons. specificRender picks a layout by CTA count, binds the views
 * and applies theme colors. It wires each CTA to onCtaClick, then shows the dialog on the UI
 * thread. The onRendered, onDismissed and onCtaInteracted callbacks report display, dismissals and
 * CTA presses.
 */
package com.cyvotia.inapp.renderers

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cyvotia.core.R
import com.cyvotia.inapp.ButtonIamCta
import com.cyvotia.inapp.SimpleIamPresentationModel
import com.cyvotia.inapp.appNavigation.AppNavigationHandler
import com.cyvotia.inapp.components.CopilotDialog
import com.cyvotia.inapp.events.InAppDismissedAnalyticsEvent
import com.cyvotia.inapp.utils.InappLog
import com.squareup.picasso.Picasso

internal class SimpleIamRenderer(iamModel: SimpleIamPresentationModel) :
    BaseIamRenderer<SimpleIamPresentationModel>(iamModel) {

    override fun specificRender(activity: Activity, appNavigationHandler: AppNavigationHandler?) {
        val dialog = CopilotDialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // The layout depends on the CTA count, so with 2 CTAs the two-button layout is inflated.
        val layoutResource: Int = getLayoutResource(iamModel)
        dialog.setContentView(layoutResource)

        val backgroundImage = dialog.findViewById(R.id.in_app_simple_background) as View
        val titleSpacing = dialog.findViewById<View>(R.id.title_top_spacing)
        val title = dialog.findViewById(R.id.inapp_simple_title) as TextView
        val body = dialog.findViewById(R.id.inapp_simple_body) as TextView
        val imageView = dialog.findViewById(R.id.in_app_simple_image) as ImageView
        // dismiss() runs first, so the dismiss listener registered below also fires, reporting
        // with a null type.
        val xButton: View = (dialog.findViewById(R.id.in_app_message_close) as View)
            .apply {
                setOnClickListener {
                    dialog.dismiss()
                    onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.XButtonClicked)
                }
            }

        // Buttons 2 and 3 are looked up only when the model has that many CTAs. Otherwise the slot
        // stays null and is skipped in the binding loop.
        val button3: Button? = if (iamModel.ctas.size >= 3) {
            dialog.findViewById(R.id.in_app_simple_button3) as Button
        } else {
            null
        }
        val button2: Button? = if (iamModel.ctas.size >= 2) {
            dialog.findViewById(R.id.in_app_simple_button2) as Button
        } else {
            null
        }
        val button1: Button? = dialog.findViewById(R.id.in_app_simple_button1) as Button
        // CTA i binds to buttons[i]. With 2 CTAs, the null third slot is never reached.
        val buttons = listOf(
            button1,
            button2,
            button3,
        )
        var buttonIndex = 0

        // Apply theme
        iamModel.backgroundColor?.also {
            backgroundImage.setBackgroundColor(Color.parseColor(it))
        }
        iamModel.textColor?.also {
            title.setTextColor(Color.parseColor(it))
            body.setTextColor(Color.parseColor(it))
        }

        // Each bound button is tinted, made visible and labelled. A press goes through onCtaClick
        // with this dialog and handler.
        iamModel.ctas.forEach { ctaModel ->
            buttons[buttonIndex++]?.also { button ->
                button.background.setTint(Color.parseColor(ctaModel.displayButton.backgroundColor))
                button.setTextColor(Color.parseColor(ctaModel.displayButton.textColor))
                button.visibility = View.VISIBLE
                button.text = ctaModel.displayButton.text
                button.setOnClickListener {
                    onCtaClick(
                        ctaModel,
                        activity = activity,
                        dialogInterface = dialog,
                        appNavigationHandler = appNavigationHandler
                    )
                }
            }
        }
        title.text = iamModel.titleText
        // With a body the title uses 24sp. Without one the title may wrap and grows to 30sp, and
        // the body is removed from the layout.
        if (iamModel.bodyText != null) {
            title.textSize = TITLE_TEXT_SIZE_WHEN_HAS_BODY
            body.text = iamModel.bodyText
        } else {
            title.isSingleLine = false
            title.textSize = TITLE_TEXT_SIZE_WHEN_NO_BODY
            body.visibility = View.GONE
        }
        // Picasso loads the image asynchronously. The spacing view above the title is shown only
        // with an image. The apply branch runs only when imageUrl is null.
        iamModel.imageUrl?.also {
            Picasso.get().load(it).into(imageView)
            imageView.visibility = View.VISIBLE
            titleSpacing.visibility = View.VISIBLE

        } ?: apply {
            imageView.visibility = View.GONE
            titleSpacing.visibility = View.GONE
        }
        // All listeners are attached before show. Cancelling is enabled only at this point, after
        // the setup above.
        try {
            dialog.setOnBackPressedAction {
                onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.BackButton)
            }
            dialog.setOnTouchOutsideAction {
                onDismissed?.invoke(InAppDismissedAnalyticsEvent.DismissedType.TouchOutside)
            }
            dialog.setOnShowListener {
                // onRendered fires once the dialog is actually shown, not when rendering is set
                // up.
                onRendered?.invoke(Unit)
            }
            dialog.setOnDismissListener {
                // Every dismissal reaches this with a null type, including X-button and CTA
                // dismissals.
                onDismissed?.invoke(null)
            }
            dialog.setCancelable(true)
            activity.runOnUiThread { dialog.show() }
        } catch (e: Exception) {
            InappLog.log("Unable to render html rendering with exception " + e.message)
        }
    }

    companion object {
        /**
         * These are in scaled pixels (sp), the unit of TextView.setTextSize(float).
         */
        const val TITLE_TEXT_SIZE_WHEN_HAS_BODY = 24F
        const val TITLE_TEXT_SIZE_WHEN_NO_BODY = 30F
        private fun getLayoutResource(iamModel: SimpleIamPresentationModel): Int {
            // Any count other than 1 to 3 yields 0.
            return when (iamModel.ctas.size) {
                1 -> R.layout.inapp_simple_message_with_1_button
                2 -> R.layout.inapp_simple_message_with_2_buttons
                3 -> R.layout.inapp_simple_message_with_3_buttons
                else -> 0
            }
        }
    }

    /**
     * Dismisses first if the CTA asks for it, then reports the press under ctaNameForReport, then
     * performs the action. The report is sent before the action, so it goes out even when the
     * action throws.
     */
    internal fun onCtaClick(
        iamCta: ButtonIamCta,
        reportGeneralProperties: Map<String, String> = emptyMap(),
        activity: Activity,
        dialogInterface: DialogInterface,
        appNavigationHandler: AppNavigationHandler?
    ) {
        if (iamCta.shouldDismissOnPress)
            dialogInterface.dismiss()

        onCtaInteracted?.invoke(iamCta.ctaNameForReport, reportGeneralProperties)

        try {
            iamCta.action.preform(activity, appNavigationHandler)
        } catch (e: Exception) {
            // A failing action is only logged and is not rethrown to the click listener.
            InappLog.log("Performing in app action throw an exception ${e.message}")
        }
    }
}
