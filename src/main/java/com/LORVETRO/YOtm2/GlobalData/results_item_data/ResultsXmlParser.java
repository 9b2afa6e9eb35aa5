/*
 * Turns an XML stream of result records into a list of Result objects as soon as the parser is
 * built. parseAll walks every pull-parser event and hands it to parse, which keeps three pieces of
 * shared state: text holds the most recent text event, result is the record being filled, and
 * index counts kept records and supplies their ids. A field's end tag copies text into the
 * matching setter, and a result's end tag keeps the record only if its score is at least 10 and
 * its video file exists under the app's videos path.
 */
package com.LORVETRO.YOtm2.GlobalData.results_item_data;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.tests_results.Result;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultsXmlParser {

    private List<Result> resultList;
    private String text;
    private Result result;
    /**
     * Incremented only for kept results, so kept ids are consecutive: if the second of three is
     * dropped, the kept ones get ids 0 and 1.
     */
    private int index = 0;

    public ResultsXmlParser(InputStream inputStream) {
        resultList = parseAll(inputStream);
    }

    public List<Result> getResultList() {
        return resultList;
    }

    /**
     * Returns a subList view of the first lastIndex results; a negative or too-large value falls
     * back to the full list, so with 5 results lastIndex 3 gives three and lastIndex 8 gives all
     * five.
     */
    public List<Result> getResultList(int lastIndex) {

        try{
            return resultList.subList(0, lastIndex);
        } catch (IndexOutOfBoundsException | IllegalArgumentException e){
            return getResultList();
        }
    }

    private List<Result> parseAll(InputStream inputStream) {

        // A parser or IO error ends the loop and returns the results collected so far.
        resultList = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xmlPullParser = factory.newPullParser();
            // A null encoding lets the parser work out the encoding itself.
            xmlPullParser.setInput(inputStream, null);
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                parse(xmlPullParser, eventType);

                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    private void parse(XmlPullParser xmlPullParser, int eventType) {

        // getName is null for text events, but tagName is only used in the tag cases.
        String tagName = xmlPullParser.getName();

        switch (eventType) {

            case XmlPullParser.START_TAG:

                if (tagName.equalsIgnoreCase("result")) {

                    result = new Result();
                    result.setId(index);
                }

                break;

            case XmlPullParser.TEXT:
                // Each end-tag handler reads this field, so an element's value is the text event
                // that came just before its end tag.
                text = xmlPullParser.getText();
                break;

            case XmlPullParser.END_TAG:

                if (tagName.equalsIgnoreCase("result")) {

                    // keep only results with a score of at least 10 whose video file exists
                    if(result.getYoScore() < 10)
                        break;

                    String videoPath =
                            GlobalVarClass.getApp().videosPath + "/" + result.getFileName();

                    if(!(new File(videoPath).exists()))
                        break;

                    resultList.add(result);
                    index++;
                    FBLog.d("result","index: " + index);

                } else if (tagName.equalsIgnoreCase("VERSION")) {
                    result.setVersion(text);

                } else if (tagName.equalsIgnoreCase("FileName")) {
                    FBLog.d(getClass().getSimpleName(), text);
                    result.setFileName(text);

                } else if (tagName.equalsIgnoreCase("SCR")) {
                    // Commas become dots so a decimal-comma value such as "0,75" parses as 0.75.
                    result.setScr(Float.parseFloat(text.replace(",", ".")));

                } else if (tagName.equalsIgnoreCase("Velocity")) {
                    result.setVelocity(Float.parseFloat(text.replace(",",
                            ".")));

                } else if (tagName.equalsIgnoreCase("VSCR")) {
                    result.setVscr(Float.parseFloat(text.replace(",",
                            ".")));

                } else if (tagName.equalsIgnoreCase("MSC")) {
                    result.setMsc(Float.parseFloat(text.replace(",",
                            ".")));

                } else if (tagName.equalsIgnoreCase("YO_SCORE")) {
                    // A NumberFormatException here is not caught by parseAll and leaves the
                    // constructor.
                    result.setYoScore(Integer.parseInt(text));

                } else if (tagName.equalsIgnoreCase("ROI_X")) {
                    result.setRoiX(Integer.parseInt(text));

                } else if (tagName.equalsIgnoreCase("ROI_Y")) {
                    result.setRoiY(Integer.parseInt(text));

                } else if (tagName.equalsIgnoreCase("Out_Of_Range")) {
                    // parseBoolean yields true only for "true" in any letter case; anything else
                    // becomes false.
                    result.setOutOfRange(Boolean.parseBoolean(text));

                } else if (tagName.equalsIgnoreCase("Is_Focus")) {
                    result.setInFocus(Boolean.parseBoolean(text));

                } else if (tagName.equalsIgnoreCase("QC")) {
                    result.setQc(Boolean.parseBoolean(text));

                } else if (tagName.equalsIgnoreCase("SLOPE")) {
                    result.setSlope(Float.parseFloat(text.replace(",", ".")));

                } else if (tagName.equalsIgnoreCase("White-Full")) {
                    result.setWhiteFull(Float.parseFloat(text.replace(",", ".")));

                } else if (tagName.equalsIgnoreCase("White-ROI")) {
                    result.setWhiteRoi(Float.parseFloat(text.replace(",", ".")));

                } else if (tagName.equalsIgnoreCase("Black-ROI")) {
                    result.setBlackRoi(Float.parseFloat(text.replace(",", ".")));

                } else if (tagName.equalsIgnoreCase("Is-FragUnableToTest")) {
                    result.setUnableToTest(Boolean.parseBoolean(text));
                }

                break;
        }
    }
}
