/*
 * Keeps the app's interface language: the chosen code is stored as a string preference, applied as
 * the app locale through Lingver, and followed by a reload of the HTML string map on a background
 * thread. setLang writes the preference, then changeAppLocalLang switches the locale and calls
 * setupLanguage, whose finish runs the global onLanguageChangedListener and then the caller's
 * listener. langMap fixes the order of languages, and the index-based helpers and flagIconsMap
 * rely on that same order. Device-language matching and link suffixing read the stored choice
 * through getLang.
 */
package com.LORVETRO.YOtm2.AppTools;

import android.content.res.Resources;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.GlobalData.HTMLStringsParser;
import com.LORVETRO.YOtm2.R;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Langs {

    private static final String TAG = "Langs";

    static {
        FBLog.addTagsToFile(TAG);
    }

    /**
     * Process-wide hook run after each language change has reloaded the strings, before the
     * caller's own listener; null means no hook.
     */
    public static Runnable onLanguageChangedListener;

    private static final GlobalVarClass GVC = GlobalVarClass.getInstance();

    /**
     * Stays null until the first setupLanguage finishes, and is replaced whole on each reload.
     */
    public static Map<String, String> stringsHtml;

    public static void setupLanguage() {
        setupLanguage(null);
    }

    /**
     * The parser is built on a new thread so its work stays off the caller's thread; stringsHtml
     * is assigned before onFinishListener runs, so the listener can already read the new strings.
     */
    public static void setupLanguage(final Runnable onFinishListener) {
        //strings:
        new Thread(new Runnable() {
            @Override
            public void run() {
                new HTMLStringsParser(new HTMLStringsParser.OnFinishListener() {
                    @Override
                    public void onFinish(Map<String, String> stringsHtmlNewVal) {
                        stringsHtml = stringsHtmlNewVal;

                        if (onFinishListener != null) {
                            onFinishListener.run();
                        }
                    }
                });
            }
        }
        ).start();
    }


    public enum LangCode {
        en,
        vi;

        public String localeName() {
            return name();
        }
    }

    public enum LangKey {
        English,
        Vietnamese,
    }

    /**
     * Insertion order defines each language's index: English is 0, Vietnamese is 1. getLangIndex,
     * getLangByIndex, getStrKeys, getStrCodes and flagIconsMap all depend on this order, so a new
     * language must take the same position in each.
     */
    public static final LinkedHashMap<LangKey, LangCode> langMap = new LinkedHashMap<LangKey, LangCode>(){{
        put(LangKey.English, LangCode.en);
        put(LangKey.Vietnamese, LangCode.vi);
    }};

    /**
     * Flag drawables by language index, in the same order as langMap.
     */
    public static final int [] flagIconsMap = {
            R.drawable.flag_en,
            R.drawable.flag_vi,
    };


    /**
     * Preference key holding the LangCode name, such as "vi".
     */
    private static final String LANG_PARAMETER = "Language";

    //---------------------------------------------------------------------------------------------------

    public static void setLang(LangCode lang) {
        setLang(lang, null);
    }

    /**
     * The preference is written before the locale switch, so getLang already returns the new code
     * while the strings are still loading.
     */
    public static void setLang(LangCode lang, Runnable onFinishListener) {
        FBLog.iF("Langs " + GVC.getCurrentFragmentName(), "set language: " + lang.name());
        GVC.putPref(LANG_PARAMETER, lang.name());
        changeAppLocalLang(lang.name(), onFinishListener);
    }

    public static void setLang(String lang) {
        setLang(lang, null);
    }

    /**
     * A name that is not a LangCode (for example "fr"), or null, makes valueOf throw; it is logged
     * and nothing is stored or changed.
     */
    public static void setLang(String lang, Runnable onFinishListener) {
        try {
            setLang(LangCode.valueOf(lang), onFinishListener);
        } catch (Exception e) {
            FBLog.eF(TAG, "error setLang("+lang+") for " + langMap.toString() + " err: " + e.getMessage());
        }
    }

    public static LangCode getLang() {
        //by default application language is English:
        return LangCode.valueOf(GVC.getStringPref(LANG_PARAMETER, LangCode.en.name()));
    }

    /**
     * Position of the stored code among the langMap values, e.g. vi gives 1.
     */
    public static int getLangIndex() {
        return Arrays.asList(langMap.values().toArray(new LangCode[]{})).indexOf(getLang());
    }

    /**
     * Returns null for an unknown key; setupLanguage must have finished first, since stringsHtml
     * is null before that.
     */
    public static String getHtmlString(String key) {
        return stringsHtml.get(key);
    }

    /**
     * Copies the entries into a list on each call; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public static Map.Entry<LangKey, LangCode> getLangByIndex(int langIndex) {
        return new ArrayList<>(langMap.entrySet()).get(langIndex);
    }

    /**
     * Maps a LangKey name to its code, e.g. "Vietnamese" gives "vi"; an unknown or null name is
     * logged and falls back to "en".
     */
    public static String getStrLangCode(String langKeyName) {
        try {
            return langMap.get(LangKey.valueOf(langKeyName)).name();
        } catch (Exception e) {
            FBLog.eF(TAG, "getStrLangCode("+langKeyName+") err: " + e.getMessage());
            return LangCode.en.name();
        }
    }

    /**
     * Reverse lookup through the code's index: "vi" sits at index 1, whose key is "Vietnamese"; an
     * unknown code falls back to "English".
     */
    public static String getStrLangKey(String langCodeName) {
        try {
            return getLangByIndex(Arrays.asList(langMap.values().toArray(new LangCode[]{})).indexOf(LangCode.valueOf(langCodeName))).getKey().name();
        } catch (Exception e) {
            FBLog.eF(TAG, "getStrLangKey("+langCodeName+") err: " + e.getMessage());
            return LangKey.English.name();
        }
    }

    public static String [] getStrKeys() {
        String [] ret = new String[langMap.size()];

        int i = 0;
        for(LangKey langKey:  langMap.keySet()) {
            ret[i++] = langKey.name();
        }
        return ret;
    }

    public static String [] getStrCodes() {
        String [] ret = new String[langMap.size()];

        int i = 0;
        for(LangCode langCode:  langMap.values()) {
            ret[i++] = langCode.name();
        }
        return ret;
    }

    /**
     * Each current code maps to its own name, e.g. vi gives "vi".
     */
    public static String getUrlLang() {
        switch (getLang()) {
            case en:
                return LangCode.en.name();
            case vi:
                return LangCode.vi.name();
        }
        return getLang().name() + "-" + getLang().name();
    }

    public static String getSysLang() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Both sides go through Locale.getLanguage, so the LangCode is compared in the same normalized
     * form as the system value.
     */
    public static boolean compareSysLang(LangCode lang) {
        boolean isEq = getSysLang().equals(new Locale(lang.name()).getLanguage());

        if (!isEq) {
            isEq = getSysLang().equals(new Locale(lang.localeName()).getLanguage());
        }

        return isEq;
    }

    public static boolean setLangToDeviceLang() {
        return setLangToDeviceLang(null);
    }

    /**
     * Returns false at once when the stored language already matches the device. Otherwise the
     * first LangCode, in declaration order, that matches the device is applied. If none match,
     * expectedLangCode is applied when given and different from the current one: device "fr",
     * stored en, expected vi sets vi and returns true, while expected en returns false.
     */
    public static boolean setLangToDeviceLang(LangCode expectedLangCode) {
        FBLog.d(TAG, "attempt setting to sys lang: " + getSysLang());
        if (!compareSysLang(getLang())) {
            for (LangCode lang : LangCode.values()) {
                if (compareSysLang(lang)) {
                    setLang(lang);
                    return true;
                }
            }
        } else {
            return false;
        }


        if (expectedLangCode != null && getLang() != expectedLangCode) {
            //if we cannot find sys lang equal to one of the langs above:
            setLang(expectedLangCode);

            return true;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------------------

    public static void changeAppLocalLang() {
        changeAppLocalLang(getLang().name(), null);
    }

    public static void changeAppLocalLang(String lang) {
        changeAppLocalLang(lang, null);
    }

    /**
     * The locale is switched right away while the string map reloads asynchronously; both
     * listeners run only after the reload.
     */
    public static void changeAppLocalLang(String lang, final Runnable onFinishListener) {
        setLocalRaw(lang);

        Langs.setupLanguage(new Runnable() {
            @Override
            public void run() {
                if (onLanguageChangedListener != null) {
                    onLanguageChangedListener.run();
                }

                if (onFinishListener != null) {
                    onFinishListener.run();
                }
            }
        });
    }

    /**
     * Changes only the Lingver locale for the main activity; it neither saves the preference nor
     * reloads stringsHtml.
     */
    public static void setLocalRaw(String lang) {
        Lingver.getInstance().setLocale(GVC.getMainActivity(), lang);
    }

    //---------------------------------------------------------------------------------------------------

    public static String getLangLink(String link) {
        return getLangLink(link, "-");
    }

    /**
     * One trailing "-" or "/" is dropped first. English keeps the bare link; other languages get
     * the separator and code, e.g. "help/" with vi becomes "help-vi".
     */
    public static String getLangLink(String link, String langSplit) {
        if (link.endsWith("-") || link.endsWith("/")) {
            link = link.substring(0, link.length() - 1);
        }

        if (getLang() == LangCode.en)
            return link;
        return link + langSplit + getLang().name();
    }

    //---------------------------------------------------------------------------------------------------

}
