/*
 * Turns HTML anchors in the text into clickable spans. setupOriginalLinks hides the text and
 * parses it on a background thread into plain text plus a list of link positions. Back on the main
 * thread, it attaches one ClickableSpan per link to spannableString and shows the result with
 * LinkMovementMethod. A link's action comes from addCustomTagAction when its href matches.
 * Otherwise, an href starting with screen opens a screen by name, and one starting with link opens
 * a reference link in the browser. Every setText rebuilds spannableString, so actions must be
 * registered before the parse and links added after the final text is set.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTextViewLink extends CustomTextView {

    //***************************************************************************************************************************************************
    //************************************************************************* variables *****************************************************************
    //***************************************************************************************************************************************************
    private static GlobalVarClass GVC = GlobalVarClass.getInstance();
    private String TAG = "CustomTextViewLink";
    /**
     * Holds the href for parsed links, or the matched visible text for links added through
     * addLink(String, ...).
     */
    private String clickedText;
    /**
     * The working copy that collects the spans; setSpan pushes it to the view.
     */
    private SpannableString spannableString;
    /**
     * Keys are hrefs without a leading #, and this map is consulted before the screen and link
     * prefix rules.
     */
    private HashMap<String, ViewLinkAction> customTagsActions = new HashMap<>();

    //**********************************************************************************************************************************************
    //************************************************************************ Constructors ********************************************************
    //**********************************************************************************************************************************************
    public CustomTextViewLink(Context context) {
        super(context);
        init();
    }

    public CustomTextViewLink(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextViewLink(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //**********************************************************************************************************************************************
    //************************************************************************ init ****************************************************************
    //**********************************************************************************************************************************************
    private void init() {
        setHighlightColor(Color.TRANSPARENT);
        // Passing a String strips any spans from the inflated text and goes through the overridden
        // setText, so spannableString starts out matching what is shown.
        setText(getText().toString());
    }

    //**********************************************************************************************************************************************
    //************************************************************************ Get & Set ***********************************************************
    //**********************************************************************************************************************************************
    public void addLink(String link_string, ViewLinkAction linkAction) {
        addLink(link_string, linkAction, true);
    }

    public void setupOriginalLinks(final Runnable finishListener, final boolean enableUnderline) {
        // Captured on the calling thread before the worker starts, so finishListener can later be
        // posted back to it.
        Looper introLooper = Looper.myLooper();
        final String text = getText().toString();
        // The rendered HTML is shown right away, while the raw text saved above is what the worker
        // parses.
        CharSequence charSequence = Html.fromHtml(getText().toString());
        setText(charSequence);
        // hide the text until the links are parsed
        final int txtColor = getCurrentTextColor();
        // A view whose color is already transparent is left alone here and is not given a
        // different color later.
        if (txtColor != Color.TRANSPARENT) {
            setTextColor(Color.TRANSPARENT);
        }
        Thread parseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // stage 1: replace every <a href="URL">text</a> with #%#text#%#URL#%#
                String text_ = text.replaceAll("<\\s*?a\\s+?href=\"([^\"].+?)\"[^>]*?>([^<]+?)<[^>]*?>", "#%#$2#%#$1#%#");
                // Because the anchors are already markers, Html.fromHtml decodes entities and
                // strips the remaining tags while the hrefs survive. For example, an anchor with
                // href screen_home and text Home becomes #%#Home#%#screen_home#%#. The stage-one
                // pattern needs an href of at least two characters and link text without a <
                // character.
                StringBuilder allText = new StringBuilder(Html.fromHtml(text_).toString()); // this revert the html &##; to utf-8 chars
                // stage 2: turn every #%#text#%#URL#%# back into a plain <a href="URL">text</a>
                allText = new StringBuilder(allText.toString()
                        .replaceAll("#%#((?!#%#).+?)#%#((?!#%#).+?)#%#", "<a href=\"$2\">$1</a>"));

                // stage 3: collect the links and keep only their text
                List<LinkEntry> customTags = new ArrayList<>();
                // Anchors are matched only in the plain form written by stage 2, with href as the
                // only attribute.
                Pattern pattern = Pattern.compile("(<\\s*a\\s+)(href=\")([^\"]+)(\"\\s*>)([^<]+)(</\\s*a\\s*>)");
                Matcher matcher = pattern.matcher(allText.toString());
                while (matcher.find()) {
                    // start(1) is already a position in the final text, because earlier anchors
                    // were replaced before this match and later replacements lie after it. For
                    // example, an anchor for Home found at index 6 yields an entry covering 6 to
                    // 10.
                    customTags.add(new LinkEntry(matcher.start(1), matcher.group(5).length(), matcher.group(3)));
                    // replace the whole <a href="...">txt</a> element by its text (group 5), then search again in the new text
                    allText = allText.replace(matcher.start(1), matcher.end(6), matcher.group(5));
                    // The matcher is rebuilt because the builder has changed. Searching from the
                    // start finds the next anchor, since replaced anchors no longer match.
                    pattern = Pattern.compile("(<\\s*a\\s+)(href=\")([^\"]+)(\"\\s*>)([^<]+)(</\\s*a\\s*>)");
                    matcher = pattern.matcher(allText.toString());
                }
                final String parsedText = allText.toString();
                // Text and span changes must be made on the main thread.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                // The spannable is built from plain text, so other HTML formatting is dropped
                // whenever the text contains links.
                spannableString = new SpannableString(parsedText);
                for (final LinkEntry linkEntry : customTags) {
                    ViewLinkAction linkAction = null;
                    // A registered action takes priority over the prefix rules, even for hrefs
                    // that begin with screen or link.
                    if (customTagsActions.containsKey(linkEntry.link)) {
                        linkAction = customTagsActions.get(linkEntry.link);
                    } else {
                        if (linkEntry.link.startsWith("screen")) {
                            linkAction = new ViewLinkAction() {
                                @Override
                                public void run() {
                                    try {
                                        // This drops the first seven characters, screen plus one
                                        // separator, so screen_home looks up home. An unknown name
                                        // leaves myClass null, and the resulting exception is only
                                        // logged.
                                        String screen_name = linkEntry.link.substring(7); // excluding the screen referrer
                                        Class<?> myClass = GVC.referenceScreensMap.get(screen_name);
                                        // newInstance needs a public no-argument constructor; any
                                        // failure lands in the catch below.
                                        FragGeneralScreen fragmentU = (FragGeneralScreen)myClass.newInstance();
                                        GlobalVarClass.getInstance().getCurrentFragment().callFragmentWithBack(fragmentU);
                                    } catch (Exception e) {
                                        FBLog.eF(TAG, "error calling screen:" + e.getMessage());
                                    }
                                }
                            };
                        } else if (linkEntry.link.startsWith("link")) {
                            linkAction = new ViewLinkAction() {
                                @Override
                                public void run() {
                                    // This drops link plus one separator, so link_terms looks up
                                    // terms.
                                    String linkType = linkEntry.link.substring(5);
                                    GVC.openLinkInBrowser(GVC.getReferenceLink(linkType));
                                }
                            };
                        }
                    }
                    // An href that matches no rule leaves linkAction null, and clicking that link
                    // only logs an error.
                    addLink(linkEntry.startIndex, linkEntry.finishIndex, linkEntry.link, linkAction, enableUnderline);
                }

                        // Without links, the rendered HTML set before the parse stays on screen
                        // unchanged.
                        if (!customTags.isEmpty()) {
                            setSpan();
                        }
                        if (txtColor != Color.TRANSPARENT)
                            setTextColor(txtColor);
                        if (finishListener != null) {
                            // Posting to the captured looper runs the listener on the thread that
                            // started the parse rather than on the main thread.
                            Handler handlerText = new Handler(introLooper);
                            handlerText.post(finishListener);
                        }
                    }
                });
            }
        });
        parseThread.start();
    }

    public void addCustomTagAction(String tag_name, ViewLinkAction action) {
        customTagsActions.put(tag_name, action);
    }

    public void addLink(String link_string, final ViewLinkAction linkAction, boolean linkUnderline) {
        // Only the first occurrence is linked, and text that is not present is ignored without an
        // error.
        if (!getText().toString().contains(link_string))
            return;
        int start_index = getText().toString().indexOf(link_string);
        int finish_index = start_index + link_string.length();
        addLink(start_index, finish_index, link_string, linkAction, linkUnderline);
        // The span is applied at once. Spans added earlier to the same text remain, since
        // spannableString is only rebuilt by setText.
        setSpan();
    }

    private void addLink(final int start_index, final int finish_index, final String link_string, final ViewLinkAction linkAction, boolean linkUnderline) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Recorded before linkClicked runs so that an override can read it through
                // getClickedText.
                clickedText = link_string;
                linkClicked();
                if (linkAction != null) {
                    linkAction.run();
                } else {
                    FBLog.eF(TAG, "link-click error: event not found");
                }
            }
        };
        if (!linkUnderline) {
            // The span is wrapped so the link keeps its link color but loses the underline that
            // ClickableSpan draws by default.
            clickableSpan = new OptimizedClickableSpan(clickableSpan, linkUnderline);
        }

        // Exclusive bounds stop text inserted at either edge from becoming part of the link.
        spannableString.setSpan(clickableSpan, start_index, finish_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setSpan() {
        // the text is set again so the clickable spans take effect, without a highlight background
        super.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on ClickableSpans do nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public void linkClicked() {
        // this function for override and put custom event needed
        FBLog.i(TAG, "-> onLinkClicked");
        FBLog.i(TAG, "Clicked link: " + clickedText);
    }

    public String getClickedText() {
        return clickedText;
    }

    @Override
    public void setText(final CharSequence text, final BufferType bufferType) {
        super.setText(text, bufferType);
        // Every text change discards earlier link spans, so any links must be added again after
        // this.
        spannableString = new SpannableString(text);
    }

    public void setText(CharSequence text, final BufferType bufferType, final Runnable finishListener) {
        setText(text, bufferType);
        // Links parsed through this path are always underlined.
        setupOriginalLinks(finishListener, true);
    }

    public void setText(CharSequence text, final Runnable runnable) {
        setText(text, BufferType.SPANNABLE, runnable);
    }

    //***************************************************************************************************************************************************
    //************************************************************************* class *********************************************************************
    //***************************************************************************************************************************************************
    private static class LinkEntry {
        final int startIndex;
        final int finishIndex;
        final String link;

        /**
         * Stores the end index rather than the length. A leading # is removed from the href, so
         * #screen_home and screen_home resolve the same way.
         */
        LinkEntry(int startIndex, int length, String link) {
            this.startIndex = startIndex;
            this.finishIndex = startIndex + length;
            this.link = link.startsWith("#") ? link.substring(1) : link;
        }
    }

    /**
     * Replaces ClickableSpan's default drawing: the click is forwarded unchanged, the text takes
     * the view's link color, and the underline follows the flag.
     */
    private class OptimizedClickableSpan extends ClickableSpan {
        private final ClickableSpan span;
        private final boolean isUnderlineEnabled;

        public OptimizedClickableSpan(ClickableSpan span, boolean isTextUnderlineEnabled) {
            this.span = span;
            isUnderlineEnabled = isTextUnderlineEnabled;
        }

        @Override
        public void onClick(View widget) {
            span.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            try {
                // A null result from getLinkTextColors throws here, and the catch leaves the
                // paint's color unchanged.
                int textColor = getLinkTextColors().getDefaultColor();
                ds.setColor(textColor);
            } catch (Exception ex) {
                // keep the paint's current color
            }
            ds.setUnderlineText(isUnderlineEnabled);
        }
    }

}
