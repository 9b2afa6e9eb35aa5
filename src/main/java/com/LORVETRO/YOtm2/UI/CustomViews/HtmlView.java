/*
 * Renders an HTML fragment inside a page this view builds itself: a style block filled from font,
 * size and color attributes, and an empty body with id "content" plus two JavaScript helpers. init
 * reads attributes, installs the console and page clients and loads that shell page; setContent
 * later colors anchors, swaps registered link strings for "#link_id_N" anchors and pushes the
 * result through a javascript: URL. Clicks come back as console messages or page URLs carrying
 * "#link_id_", "#link_" or "#screen_" markers. Visibility is kept in a field and sent to the
 * page's CSS, while the view itself stays VISIBLE.
 */
package com.LORVETRO.YOtm2.UI.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("FieldCanBeLocal")
public class HtmlView extends WebView {
    private final String TAG = "HtmlView";
    /**
     * Shared singleton used to open browser links and to look up screen classes for "#screen_"
     * markers.
     */
    private static GlobalVarClass GVC = GlobalVarClass.getInstance();

    /**
     * Read when htmlTemplate_Font is initialised, so changing it afterwards does not change the
     * font URL.
     */
    private String FONT_DIRECTORY = "file:///android_asset/fonts/";

    /**
     * Placeholder tokens; String.replace swaps every occurrence, not just the first.
     */
    private final String FONT_SRC = "@fontSrc@";
    private final String FONT_NAME = "@font-family@";
    private final String FONT_SIZE = "@font-size@";
    private final String COLOR = "@textColor@";
    private final String BODY = "@body@";
    private final String TEMPLATE_FONT = "@template_font@";

    /**
     * content holds the raw HTML; modifiedContent is the copy that receives link anchors and stays
     * null until setContent runs.
     */
    private String content="", modifiedContent=null;

    /**
     * All kept as strings: fontSize is written before "px", textColor into the CSS color, and
     * linkTextColor into the anchor styles.
     */
    private String fontName, fontSize, textColor, linkTextColor, fontSrc;

    /**
     * Reapplied after every content push in updateUI.
     */
    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Logical visibility reported by getVisibility; the real View visibility is forced to VISIBLE
     * in init.
     */
    private int visibility = View.VISIBLE;

    private final String htmlTemplate_Style = "<style type=\"text/css\">\n" +
            "@template_font@body {\n" +
            "color: @textColor@;\n" +
            "font-family: @font-family@;\n" +
            "font-size: @font-size@px;\n" +
            "padding: 0px;\n" +
            "margin: 0px;\n" +
            "}\n" +
            "ol {\n" +
            "padding-left: 16px;\n" +
            "margin: 0px;\n" +
            "}\n" +
            "ul {\n" +
            "padding-left: 14px;\n" +
            "margin: 0px;\n" +
            "}\n" +
            "li:not(:first-child) {\n" +
            "margin-top: 7.5px;\n" +
            "}\n" +
            "li:not(:last-child) {\n" +
            "margin-bottom: 7.5px;\n" +
            "}\n" +
            "br {\n" +
            "line-height: 100%;\n" +
            "}\n" +
            "a {\n" +
            "background-color: transparent;\n" +
            "}\n" +
            "" +
            ".small_br {\n" +
            "line-height: 50%;\n" +
            "}\n" +
            "</style>";

    /**
     * The body starts empty; content only arrives later through the setContent JavaScript
     * function, which replaces the innerHTML of the element with id "content".
     */
    private final String htmlTemplate_Body = "<body id=\"content\">\n" +
            "@body@\n" +
            "</body>\n" +
            "<script type=\"text/javascript\">\n" +
            "function setContent(id, newContent){\n" +
            "document.getElementById(id).innerHTML = newContent;\n" +
            "}\n" +
            "function setContentVisibility(id, visibility){\n" +
            "document.getElementById(id).style.visibility = visibility;\n" +
            "}\n" +
            "</script>";

    private String htmlStyle, htmlBody, htmlString;

    private String htmlTemplate_Font = "@font-face {\n" +
            "font-family: @font-family@;\n" +
            "src: url(\"" + FONT_DIRECTORY + "@fontSrc@\");\n" +
            "}";

    /**
     * Parallel lists: entry i of each belongs together, and i is the N in the "#link_id_N"
     * anchors.
     */
    private ArrayList<String> link_string_array = new ArrayList<String>();
    private ArrayList<ViewLinkAction> link_action_array = new ArrayList<ViewLinkAction>();

    /**
     * Set while a custom link action runs and cleared 500 ms later, so repeated signals for one
     * click are dropped.
     */
    private AtomicBoolean isCustomLinkLoading = new AtomicBoolean(false);

    /**
     * Without attributes every styling field stays null and content stays empty.
     */
    public HtmlView(Context context) {
        super(context);
        init(null);
    }

    public HtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HtmlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        FBLog.i(TAG, "-> init");

        if(attrs!=null) {
            // The TypedArray must be recycled once read, done at the end of this block.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HtmlView);

            content = setValue(a.getString(R.styleable.HtmlView_content), content);
            textColor = a.getString(R.styleable.HtmlView_textColor);
            linkTextColor = a.getString(R.styleable.HtmlView_linkTextColor);
            fontSrc = a.getString(R.styleable.HtmlView_fontSrc);
            fontSize = a.getString(R.styleable.HtmlView_fontSize);
            // Takes the real visibility from the XML, since the overridden getVisibility only
            // returns the field.
            visibility = super.getVisibility();

            // fontSrc may be absent from the attributes. fontName is only derived for a
            // .ttf or .TTF suffix, e.g. "Roboto.ttf" gives "Roboto"; any other name leaves it
            // null.
            if (fontSrc != null && fontSrc.endsWith(".ttf"))
                fontName = fontSrc.replace(".ttf", "");
            else if(fontSrc != null && fontSrc.endsWith(".TTF"))
                fontName = fontSrc.replace(".TTF", "");

            a.recycle();
        }

        WebSettings webSettings = getSettings();
        // JavaScript is required for the setContent and setContentVisibility calls sent through
        // loadUrl.
        webSettings.setJavaScriptEnabled(true);

        setFocusable(true);
        setVerticalScrollBarEnabled(false);

        this.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Custom link actions registered via addLink
                if (cmsg.message().contains("#link_id_")) {
                    Integer index = getCustomLinkID(cmsg.message());
                    if(index!=null) executeCustomLink(index);
                }
                else if (cmsg.message().contains("#link_")) {
                    // Captures up to the first comma or double quote, e.g. "#link_terms,x" gives
                    // "terms".
                    Pattern linkPattern = Pattern.compile("#link_([^,\"]+)");
                    Matcher match = linkPattern.matcher(cmsg.message());

                    if(match.find()) {
                        String newAuthString = match.group(1);
                        GVC.openLinkInBrowser(GVC.getReferenceLink(newAuthString));
                    }
                }
                // Screen redirect hyperlinks
                else if (cmsg.message().contains("#screen_")) {
                    // Captures up to the first comma; the match is used as a key into
                    // referenceScreensMap and the resulting class is instantiated and opened with
                    // a back step.
                    Pattern screenPattern = Pattern.compile("#screen_([^,]+)");
                    Matcher match = screenPattern.matcher(cmsg.message());

                    if(match.find()) {
                        try {
                            @SuppressWarnings("unchecked")
                            Class<FragGeneralScreen> screen = (Class<FragGeneralScreen>)GVC.referenceScreensMap.get(match.group(1));
                            GVC.getCurrentFragment().callFragmentWithBack(screen.newInstance());
                        }catch (Exception e){ FBLog.eF(TAG,"screen link error: "+match.group()+" "+match.group(1)+" "+e.getMessage()); }
                    }
                }
                return super.onConsoleMessage(cmsg);
            }
        });
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                visibility = getVisibility();
                onStarted();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FBLog.iF(TAG, "-> onPageFinished url=" + url + " viewOriginalUrl=" + view.getOriginalUrl() + " viewUrl=" + view.getUrl());

                // The three URLs are joined so a "#link_id_N" fragment in any of them counts; e.g.
                // a url ending "#link_id_2" runs action 2, otherwise the load is treated as
                // ordinary.
                Integer index = getCustomLinkID(url + view.getOriginalUrl() + view.getUrl());
                if(index!=null) executeCustomLink(index);
                else onLoaded();
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FBLog.i(TAG, "-> shouldOverrideUrlLoading:"+url);
                // Defers to the default, so no loading is intercepted here.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Loads the shell page; the supplied arguments are ignored by the override below.
        loadDataWithBaseURL();

        // Sends the stored visibility to the page's CSS, then forces the actual view to VISIBLE so
        // hiding happens inside the page.
        setVisibility(this.getVisibility());
        super.setVisibility(View.VISIBLE);

        FBLog.i(TAG, "<- init");
    }

    /**
     * Returns the first digits after "#link_id_", or null; Integer.parseInt throws
     * NumberFormatException for numbers beyond int range.
     */
    private Integer getCustomLinkID(String string) {
        Pattern customLinkPattern = Pattern.compile("#link_id_(\\d+)");
        Matcher match = customLinkPattern.matcher(string);

        if(!match.find()) return null;
        else return Integer.parseInt(match.group(1));
    }

    /**
     * index must be within link_action_array or get throws IndexOutOfBoundsException.
     */
    private void executeCustomLink(int index) {
        // If link is loading - ignore duplicated calls
        if(isCustomLinkLoading.get()) return;
        else isCustomLinkLoading.set(true);

        FBLog.dF(TAG, "execute link: "+index);
        link_action_array.get(index).run();

        // Reset the flag after 500 ms
        Handler hResearchLinkLoadingAccessLoading = new Handler(Looper.myLooper());
        hResearchLinkLoadingAccessLoading.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{ isCustomLinkLoading.set(false); }catch(Exception ignored){}
            }
        }, 500);
    }

    private void onStarted() {
        // Logs only the text before the first space of the content.
        FBLog.i(TAG, "-> onStarted: "+content.split(" ", 2)[0]);
    }

    private void onLoaded() {
        FBLog.i(TAG, "-> onLoaded: "+content.split(" ", 2)[0]);
    }

    @Override
    public void debug(int indent) {
        super.debug(indent);
    }

    /**
     * line only acts as a presence flag; its value is never inserted.
     */
    private String addHtmlLine(String templateString, String line) {
        if(line!=null) return templateString + "\n";
        else return "";
    }

    private void updateStyle() {
        // TEMPLATE_FONT is replaced first so the inserted font block's own tokens get filled next;
        // null fields become empty strings, e.g. a null fontSize yields "font-size: px;".
        htmlStyle = htmlTemplate_Style;

        htmlStyle = htmlStyle.replace(TEMPLATE_FONT, addHtmlLine(htmlTemplate_Font, fontSrc));
        htmlStyle = htmlStyle.replace(FONT_SRC, fontSrc != null ? fontSrc : "");
        htmlStyle = htmlStyle.replace(FONT_NAME, fontName != null ? fontName : "");
        htmlStyle = htmlStyle.replace(FONT_SIZE, fontSize != null ? fontSize : "");
        htmlStyle = htmlStyle.replace(COLOR, textColor != null ? textColor : "");
    }

    private void updateBody() {
        htmlBody = htmlTemplate_Body;
        // The body placeholder is always emptied; content never goes into htmlString.
        htmlBody = htmlBody.replace(BODY, "");
    }

    private void updateHtmlString() {
        updateStyle();
        updateBody();

        htmlString = "<html>\n"+htmlStyle+"\n"+htmlBody+"\n</html>";
        FBLog.d(TAG, htmlString);
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        // modifiedContent is reset from the raw content on each call, so anchors from earlier
        // calls do not pile up.
        this.content = content;
        this.modifiedContent = content;
        optimizeLinksColors();

        updateHtmlString();
        updateUI();
    }

    public void setLinkTextColor(int color) {
        // For an opaque color such as 0xFF1E88E5, toHexString gives "ff1e88e5" and the first "ff"
        // becomes "#", giving "#1e88e5". Already pushed content is not redrawn.
        this.linkTextColor = Integer.toHexString(color).replaceFirst("ff","#");
        FBLog.i(TAG,"-> setLinkTextColor: "+linkTextColor);
        optimizeLinksColors();
    }

    private void optimizeLinksColors() {
        if(linkTextColor!=null) {
            // Adds a style to an anchor followed by text and a tag, e.g. <a href="x">Go</a>
            // becomes <a href="x", style="color:#1e88e5;">Go</a>.
            content = content.replaceAll("(<a\\s*href[^>]+?)>([^<]*?<[^>]+?>)", "$1, style=\"color:"+linkTextColor+";\">$2");
            if(modifiedContent!=null)
                modifiedContent = modifiedContent.replaceAll("(<a\\s*href[^>]+?)>([^<]*?<[^>]+?>)", "$1, style=\"color:"+linkTextColor+";\">$2");
        }
    }

    public void addLinks(String[] list, ViewLinkAction action) {
        for(String string : list) addLink(string, action);
    }

    public void addLink(String string, ViewLinkAction action) {
        // A repeated string is ignored and keeps its first action.
        if(!link_string_array.contains(string)) {
            link_string_array.add(string);
            link_action_array.add(action);
        }
    }

    /**
     * Each string is first replaced by an anchor whose text is the placeholder "#string_id_i", and
     * the real text is restored only after all replacements, so a shorter link string cannot match
     * inside an anchor already inserted.
     */
    private void implementLinks() {
        rearrangeLinks();

        for(int i=0; i < this.link_string_array.size(); i++) {
            implementLink(link_string_array.get(i), i);
        }

        replaceStringIDs();
    }

    private void implementLink(String searchString, int index) {
        FBLog.d(TAG,"-> implementLink: "+searchString);
        // Clicking navigates to the "#link_id_N" fragment, which onPageFinished picks up; the font
        // color is linkTextColor as text, "null" if unset.
        String link = "<a href=\"#link_id_"+index+"\"><font color=\""+linkTextColor+"\">#string_id_"+index+"</font></a>";
        modifiedContent = modifiedContent.replace(searchString, link);
    }

    private boolean isLinkSubStringInList(String subString) {
        for (String string : link_string_array) {
            if(string.contains(subString)) return true;
        }
        return false;
    }

    // Moves links that contain an earlier link before it, so longer strings are replaced first
    private void rearrangeLinks() {
        // Example: ["use", "Terms of use"] becomes ["Terms of use", "use"] at i=1, j=0, so the
        // longer string is replaced first. Actions move the same way, keeping both lists aligned,
        // and the reorder is kept.
        for(int i=0;i<link_string_array.size();i++) {
            for(int j=0;j<i;j++) {
                if(link_string_array.get(i).contains(link_string_array.get(j))) {
                    link_string_array.add(j, link_string_array.get(i));
                    link_string_array.remove(i+1);
                    link_action_array.add(j, link_action_array.get(i));
                    link_action_array.remove(i+1);
                    break;
                }
            }
        }
    }

    private void replaceStringIDs() {
        for(int i=0; i < this.link_string_array.size(); i++) {
            // The trailing "<" keeps "#string_id_1" from matching the start of "#string_id_12".
            modifiedContent = modifiedContent.replace("#string_id_"+i+"<",link_string_array.get(i)+"<");
        }
    }

    @Override
    public void setVisibility(final int newVisibility) {
        // Does not call super; the value is stored and applied as CSS visibility on the page's
        // "content" element, and any value other than VISIBLE, INVISIBLE or GONE throws.
        final int currentVisibility = super.getVisibility();
        FBLog.i(TAG, "-> setVisibility: "+newVisibility);
        this.visibility = newVisibility;
        String webViewVisibility;

        switch (newVisibility) {
            case View.VISIBLE:
                webViewVisibility = "visible";
                break;
            case View.INVISIBLE:
                webViewVisibility = "hidden";
                break;
            case View.GONE:
                webViewVisibility = "collapse";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + newVisibility);

        }

        FBLog.i(TAG, "visibility: " + webViewVisibility);

        loadUrl("javascript:setContentVisibility('content', '" + webViewVisibility + "')");
    }

    @Override
    public int getVisibility() {
        return this.visibility;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Stored so updateUI can reapply it after each content push.
        super.setBackgroundColor(color);

        this.backgroundColor = color;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        updateHtmlString();
        super.loadDataWithBaseURL("#", htmlString, "text/html", "utf-8", "");
        FBLog.i(TAG,"-> loadDataWithBaseURL");
    }

    public void loadDataWithBaseURL() {
        loadDataWithBaseURL(null, null, null, null,null);
    }

    private void updateUI() {
        // Links must be inserted before the content is sent; backslashes are escaped first so the
        // escapes added for quotes and line breaks are not doubled.
        implementLinks();

        FBLog.i(TAG, "-> setContent: "+modifiedContent);
        // Content sits inside a single-quoted JavaScript string, so backslashes, single quotes
        // and line breaks are escaped.
        loadUrl("javascript:setContent('content', '" + modifiedContent.replace("\\", "\\\\")
                .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "')");
        FBLog.i(TAG, "<- setContent");

        setBackgroundColor(backgroundColor);
    }

    /**
     * Keeps currentValue when the attribute is absent.
     */
    private String setValue(String newValue, String currentValue) {
        if(newValue!=null) return newValue;
        else return currentValue;
    }

    /**
     * Real View visibility, which init forces to VISIBLE.
     */
    public int getSuperVisibility() {
        return super.getVisibility();
    }
}
