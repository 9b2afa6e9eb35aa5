/*
 * Loads the strings_html raw resource through the main activity and turns it into a map from each
 * string element's data-l10n-context attribute to its inner markup. read opens the resource, and
 * parse walks it with an XmlPullParser. Tags inside a string element are rebuilt as text in the
 * shared content field, which is stored when the element closes. At the closing html tag the
 * optional listener receives the map. The constructor calls read, so the listener fires before
 * construction returns, and a parse error escapes from the constructor as a RuntimeException.
 */
package com.LORVETRO.YOtm2.GlobalData;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HTMLStringsParser {
    private static final String TAG = "HTMLStringsParser";

    /**
     * Filled by parse and kept across reads; a repeated key replaces its earlier content.
     */
    private Map<String, String> stringsHtml = new ArrayMap<>();
    private OnFinishListener onFinishListener;

    /**
     * Parse state shared across events: the key of the string element being read, and below it the
     * markup gathered so far.
     */
    private String key;
    private String content;

    private XmlPullParser parser;
    private InputStream inputStream;

    public HTMLStringsParser() {
        this(null);
    }

    public HTMLStringsParser(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
        stringsHtml.clear();
        // Parsing happens here, so getStringsHtml is already filled once the object exists.
        read();
    }

    public void read() {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            inputStream = GlobalVarClass.getInstance().getMainActivity().getResources().openRawResource(R.raw.strings_html);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new InputStreamReader(inputStream));
            parse();
        } catch (XmlPullParserException e) {
            // Only errors from parser setup and input reach this catch. parse wraps its own errors
            // in a RuntimeException that passes to the caller after finally closes the stream.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parse() {
        try {
            content = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            case "html":
                            // html and dev are wrappers, and their tags are not copied into
                            // content.
                            case "dev":
                                break;
                            case "string":
                                key =  parser.getAttributeValue(null, "data-l10n-context");
                                content = "";
                                break;
                            // Any other tag is rebuilt as text with its attributes, so an anchor
                            // with an href keeps that attribute in the stored value.
                            default:
                                content += "<" + parser.getName();
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    content += " " + parser.getAttributeName(i) + "=\"" + parser.getAttributeValue(i) + "\"";
                                }
                                content += ">";
                                break;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace-only text is dropped, so the space in "<b>a</b> <i>b</i>" is
                        // lost and the tags end up adjacent.
                        if (!parser.isWhitespace())
                            content += parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()) {
                            // Reaching </html> hands over the map and stops parsing; a file
                            // without this tag never calls the listener.
                            case "html":
                                if (onFinishListener != null)
                                    onFinishListener.onFinish(stringsHtml);
                                return;
                            case "string":
                                // Adjacent paragraphs become a double line break, and any
                                // remaining bare p tags are removed, so "<p>One</p><p>Two</p>"
                                // gives "One<br><br>Two".
                                content = content
                                        .replaceAll("</p>\\s*?<p>","<br><br>")
                                        .replaceAll("</?p>", "");
                                stringsHtml.put(key, content);
                                break;
                            case "dev":
                            // br's start tag already wrote "<br>", so its end tag adds nothing.
                            case "br":
                                break;
                            default:
                                content += "</" + parser.getName() + ">";
                                break;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            FBLog.eF(TAG,e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public Map<String, String> getStringsHtml() {
        return stringsHtml;
    }

    /**
     * Reads the file once per language code on a background thread and restores the starting
     * language afterwards. A parse error throws out of the thread, so the success log and toast,
     * and the restore, happen only when every read passes.
     */
    public static void _testAllLangFiles(){
        FBLog.d(TAG, "-> testAllLangFiles");
        final GlobalVarClass GVC = GlobalVarClass.getInstance();
        final Langs.LangCode initialLang = Langs.getLang();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Langs.LangCode langCode : Langs.LangCode.values()) {
                    // The constructor already reads once, before the language switch below, and
                    // read then runs again after it.
                    HTMLStringsParser mHTMLStringsParser = new HTMLStringsParser();
                    Langs.setLocalRaw(langCode.name());
                    mHTMLStringsParser.read();
                }
                Langs.setLocalRaw(initialLang.name());

                FBLog.d(TAG, "test completed successfully");

                // The toast is posted to the main looper because UI calls must run on the main
                // thread; any exception from showing it is swallowed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GVC.getCurrentFragment().showLongToast("test completed successfully");
                        } catch (Exception e) {
                            // Not in the same screen..
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnFinishListener {
        void onFinish(Map<String, String> stringsHtml);
    }

}
