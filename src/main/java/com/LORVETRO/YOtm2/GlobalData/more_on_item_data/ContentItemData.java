/*
 * Loads the expandable text cards for one category from an XML asset. The constructor calls read,
 * which opens the asset with a fresh pull parser and runs parse; parse records the category of
 * each screen element and builds Card objects only inside the screen whose category matches,
 * stopping at that screen's end tag. A matching screen with a "same" attribute switches the
 * category and stops at once, so the constructor reads again with the new category; a non-null
 * post_cat on the last screen read triggers one more read. Cards gather across all reads in the
 * shared cards list.
 */
package com.LORVETRO.YOtm2.GlobalData.more_on_item_data;

import android.app.Activity;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentItemData {
    private final static String TAG = "ContentItemData";

    /**
     * category is the one being searched for and may be replaced by "same" or post_cat;
     * category_parse is the category of the screen currently being read.
     */
    private String category, category_parse = "";
    private Activity activity;
    /**
     * Set by parse to end the current pass, and reset to false when the loop breaks, so the next
     * read starts fresh.
     */
    private Boolean parse_stop = false;
    public ArrayList<ContentItemData.Card> cards = new ArrayList<>();
    public String screen_title, screen_post_cat;
    private XmlPullParser parser;
    private InputStream inputStream;
    private Card card;
    private boolean is_screen_same = false;

    public ContentItemData(Activity activity,
                           String filename,
                           String category) {
        this.category = category;
        this.activity = activity;
        read(filename);

        if(is_screen_same){
            read(filename);

        }

        // screen_post_cat is overwritten at every screen start tag, so it holds the post_cat of
        // the last screen reached before parsing stopped.
        if(screen_post_cat != null){
            this.category = screen_post_cat;
            read(filename);
        }

        FBLog.d(TAG,"category: " + this.category);

    }

    /**
     * Parser and IO failures are printed and swallowed, leaving whatever cards were collected; the
     * stream is closed in every case.
     */
    private void read(String filename) {
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            inputStream = activity.getAssets().open(filename);
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new InputStreamReader(inputStream));
            parse();
        } catch (XmlPullParserException | IOException e) {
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

    private void parse(){
        try {
            // parse_stop is checked only after next() has moved one event on, so a pass ends one
            // event after the tag that set it.
            for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType=parser.next()) {

                if(parse_stop) {
                    parse_stop = false;
                    break;
                }

                String card_content;
                switch (eventType){

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        card_content = parser.getName();

                        if(card_content.equals("screen")){
                            // Category and post_cat are taken from every screen tag, matching or
                            // not.
                            category_parse = parser.getAttributeValue(null, "category");
                            screen_post_cat = parser.getAttributeValue(null, "post_cat");

                            if(category_parse.equals(category)){
                                String same_parse = parser.getAttributeValue(null, "same");

                                if(same_parse != null){
                                    category = same_parse;
                                    is_screen_same = true;
                                    parse_stop = true;
                                }
                            }

                            break;
                        }

                        // screen_title is read under any screen, so the last one met before
                        // parsing stops wins.
                        if (card_content.equals("screen_title")){
                            String s_title = parser.nextText();

                            if(s_title != null){
                               screen_title = s_title;
                               break;
                            }

                            break;
                        }

                        // Card tags count only inside the matching screen: a card element creates
                        // a Card, its title and paragraph children fill it, and its end tag adds
                        // it to cards.
                        if(category_parse.equals(category)){
                            switch (card_content){

                                case "card":
                                    card = new Card();
                                    break;
                                case "title":
                                    card.setTitle(parser.nextText());
                                    break;
                                case "paragraph_1":
                                    card.setParagraph1(parser.nextText());
                                    break;
                                case "paragraph_2":
                                    card.setParagraph2(parser.nextText());
                                    break;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        card_content = parser.getName();
                        if(category_parse.equals(category)) {
                            switch (card_content) {
                                case "card":
                                    cards.add(card);
                                    break;

                                // Ending the matching screen stops the pass, so later screens are
                                // never scanned.
                                case "screen":
                                    parse_stop = true;
                                    break;
                            }
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class Card {

        /**
         * expand_state starts as null and only expand_read is initialised to false.
         */
        public Boolean expand_state,
                expand_read = false;
        public String title, paragraph_1, paragraph_2;

        Card(){

        }

        Card(String title, String paragraph_1, String paragraph_2){

            setTitle(title);
            setParagraph1(paragraph_1);
            setParagraph2(paragraph_2);
        }

        public void setTitle(String title){

            this.title = title;
        }

        public void setParagraph1(String paragraph_1){

            this.paragraph_1 = paragraph_1;
        }

        public void setParagraph2(String paragraph_2){

            this.paragraph_2 = paragraph_2;
        }
    }
}
