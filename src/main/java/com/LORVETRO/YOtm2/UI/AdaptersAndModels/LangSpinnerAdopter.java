/*
 * Backs a language Spinner with rows that each show a flag icon, a language name and an optional
 * arrow, and switches the app language when the user picks a row. Callers construct it, may chain
 * setOnItemSelectedListener, setItemSizes and adjustDropdownListSizeAsSpinner, then call
 * setupSpinner to attach it. Both getView and getDropDownView inflate a row through GetCustomView
 * and finish it in getFinalView, which applies the stored sizes and then the public
 * onGetFinalViewListener hook. setTheme prebuilds the popup background and the selection shapes
 * that dropdown rows choose by position. Row content is read by position from Langs.flagIconsMap
 * and the key order of Langs.langMap, so these are assumed to share the adapter list's order.
 */
package com.LORVETRO.YOtm2.UI.AdaptersAndModels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class LangSpinnerAdopter extends ArrayAdapter<String> {

    private final static GlobalVarClass GVC = GlobalVarClass.getInstance();
    private LangSpinnerTheme theme;
    /**
     * Never registered on a view; it only carries the sizes from setItemSizes and is invoked
     * directly by getFinalView, staying null until setItemSizes is called.
     */
    private View.OnClickListener sizeAdjustmentsListener;
    private LayoutInflater inflter;
    private Spinner spinner;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    public AdopterListener onGetFinalViewListener;
    /**
     * Built by setTheme; getCustomDropDownView gives one of them to the current language's row
     * depending on where that row sits in the list.
     */
    private GradientDrawable SHAPE_SELECTION_TOP, SHAPE_SELECTION_MIDDLE, SHAPE_SELECTION_BOTTOM, SHAPE_SELECTION_ROUND;
    /**
     * Set false on the first callback and never reset here, so exactly one selection callback per
     * adapter is ignored.
     */
    private boolean isSpinnerFirstTime = true;

    public interface AdopterListener{void onGetFinalViewListener(View view, int position);}
    public enum LanguageSpinnerThemes{LIGHT, DARK}

    public LangSpinnerAdopter(Spinner spinner, int textViewResourceId, LangSpinnerTheme theme) {
        // Items come from Langs.getStrKeys(), with the main activity's application context.
        super(GVC.getMainActivity().getApplicationContext(), textViewResourceId, Langs.getStrKeys());
        init(spinner, theme);
    }

    public LangSpinnerAdopter(Spinner spinner, int textViewResourceId, LanguageSpinnerThemes theme) {
        super(GVC.getMainActivity().getApplicationContext(), textViewResourceId, Langs.getStrKeys());
        // The enum is turned into one of the preset themes by getTheme.
        init(spinner, getTheme(theme));
    }

    private void init(Spinner spinner, LangSpinnerTheme theme) {
        this.spinner = spinner;
        inflter = (LayoutInflater) GVC.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // setTheme runs after the spinner is stored because it sets the spinner's popup
        // background.
        setDropDownViewResource(R.layout.lang_spinner_item);
        setTheme(theme);
    }

    /**
     * Only stored; the listener installed by setupSpinner forwards to it after a language change
     * completes.
     */
    public LangSpinnerAdopter setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return this;
    }

    public LangSpinnerAdopter setupSpinner() {
        spinner.setAdapter(this);
        // Preselecting the current language fires the initial onItemSelected callback that
        // isSpinnerFirstTime absorbs.
        spinner.setSelection(Langs.getLangIndex());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The first callback comes from the initial selection, not from the user
                if (isSpinnerFirstTime) {
                    isSpinnerFirstTime = false;
                } else {
                    final String selectedLang = ((Langs.LangCode) Langs.getLangByIndex(position).getValue()).name();
                    // Picking the already active language returns here, so neither setLang nor the
                    // external listener runs.
                    if (Langs.getLang().name().equals(selectedLang)) return;
                    Langs.setLang(selectedLang, new Runnable() {
                        @Override
                        public void run() {
                            CopilotManager.Event.setLanguage(selectedLang);
                            // Posting to the main looper runs the external listener on the UI
                            // thread whichever thread setLang uses to run this Runnable.
                            if (onItemSelectedListener != null)
                                new Handler(Looper.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        onItemSelectedListener.onItemSelected(parent, view, position, id);
                                    }
                                });
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Forwarded straight through, without the first-callback filter or a thread hop.
                if (onItemSelectedListener != null) onItemSelectedListener.onNothingSelected(parent);
            }
        });
        return this;
    }

    /**
     * A null argument leaves that aspect unchanged; arrowSpaceDP of -1 makes the spacer take all
     * leftover width instead of a fixed width.
     */
    public LangSpinnerAdopter setItemSizes(Integer iconSizeDP, Float textSizeSP, Integer arrowSizeDP, Integer arrowSpaceDP) {
        sizeAdjustmentsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconSizeDP != null || arrowSizeDP != null) {
                    // Both icons become square, so iconSizeDP 20 sets width and height to
                    // dpToPX(20); a null entry skips that view.
                    HashMap<View, Integer> itemsSizeDP = new HashMap<View, Integer>() {{
                        put(v.findViewById(R.id.lang_icon), iconSizeDP);
                        put(v.findViewById(R.id.arrow_icon), arrowSizeDP);
                    }};
                    for (Map.Entry<View, Integer> entry : itemsSizeDP.entrySet()) {
                        if (entry.getValue() != null) {
                            ViewGroup.LayoutParams params = entry.getKey().getLayoutParams();
                            params.width = FragGeneralScreen.dpToPX(entry.getValue());
                            params.height = FragGeneralScreen.dpToPX(entry.getValue());
                            entry.getKey().setLayoutParams(params);
                        }
                    }
                }
                if (textSizeSP != null) {
                    TextView txtView = v.findViewById(R.id.lang_text);
                    // The left margin is scaled by the new-to-old pixel text size ratio, so a 24px
                    // to 36px change turns an 8px margin into 12px.
                    float originalTxtSize = txtView.getTextSize();
                    txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) txtView.getLayoutParams());
                    params.setMargins((int) (params.leftMargin * (txtView.getTextSize() / originalTxtSize)), params.topMargin, params.rightMargin, params.bottomMargin);
                    txtView.setLayoutParams(params);
                }
                if (arrowSpaceDP != null) {
                    LinearLayout spacer = v.findViewById(R.id.arrow_spacer);
                    // With -1 the spacer gets width 0 and weight 1; otherwise a fixed
                    // dpToPX(arrowSpaceDP) width and weight 0, keeping its current height.
                    spacer.setLayoutParams(arrowSpaceDP == -1 ? new LinearLayout.LayoutParams(0, spacer.getHeight(), 1) :
                            new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(FragGeneralScreen.dpToPX(arrowSpaceDP), spacer.getHeight(), 0)));
                }
            }
        };
        return this;
    }

    public LangSpinnerAdopter adjustDropdownListSizeAsSpinner(){
        // The spinner's width is unknown until layout, so this waits for a layout pass and removes
        // itself to run only once.
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Shifts the popup left by a thirty-fifth of the width in integer pixels, e.g.
                // width 350 gives offset -10 and dropdown width 350.
                spinner.setDropDownHorizontalOffset(-spinner.getWidth()/35);
                spinner.setDropDownWidth(spinner.getWidth());
            }
        });
        return this;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = getCustomDropDownView(position, convertView, parent);
        // Dropdown rows never show the arrow, whatever the theme says.
        view.findViewById(R.id.arrow_icon).setVisibility(View.GONE);
        return getFinalView(view, position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = GetCustomView(position, convertView, parent);
        // The closed spinner row is transparent so only the spinner's own background shows.
        view.setBackground(null);
        view.setBackgroundColor(GVC.getColor(R.color.TRANSPARENT));
        // A theme without an arrow drawable hides the arrow view.
        if (theme.dropdownArrowDrawable != null)
            ((ImageView) view.findViewById(R.id.arrow_icon)).setImageResource(theme.dropdownArrowDrawable);
        else
            view.findViewById(R.id.arrow_icon).setVisibility(View.GONE);
        return getFinalView(view, position);
    }

    /**
     * Size adjustments run before the hook, so the hook sees the final sizes.
     */
    public View getFinalView(View view, int position) {
        if (sizeAdjustmentsListener != null)
            sizeAdjustmentsListener.onClick(view);
        if (onGetFinalViewListener != null)
            onGetFinalViewListener.onGetFinalViewListener(view, position);
        return view;
    }

    @SuppressLint("InflateParams")
    private View GetCustomView(int position, View convertView, ViewGroup parent) {
        // The passed convertView is replaced by a fresh inflation on every call, so rows are never
        // reused.
        convertView = inflter.inflate(R.layout.lang_spinner_item, parent, false);
        ImageView icon = convertView.findViewById(R.id.lang_icon);
        TextView names = convertView.findViewById(R.id.lang_text);
        icon.setImageResource(Langs.flagIconsMap[position]);
        // The name shown is the LangKey at this position in langMap's key order, not the adapter's
        // string item.
        Langs.LangKey key = (Langs.LangKey) Langs.langMap.keySet().toArray()[position];
        names.setTextColor(GVC.getColor(theme.textColor));
        names.setText(key.name());
        return convertView;
    }

    private View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        View view = GetCustomView(position, convertView, parent);
        Langs.LangKey key = (Langs.LangKey) Langs.langMap.keySet().toArray()[position];
        // The current language is matched by reference equality between the map value and
        // Langs.getLang().
        boolean isCurrentLang = Langs.langMap.get(key) == Langs.getLang();
        if (isCurrentLang) {
            // Example: with three languages and the current one at position 2, the bottom shape
            // with rounded lower corners is used; a single language gets all corners rounded.
            if (Langs.langMap.size() == 1)
                view.setBackground(SHAPE_SELECTION_ROUND);
            else if (position == 0)
                        view.setBackground(SHAPE_SELECTION_TOP);
            else if (position < Langs.langMap.size() - 1)
                        view.setBackground(SHAPE_SELECTION_MIDDLE);
            else
                view.setBackground(SHAPE_SELECTION_BOTTOM);
        }

        // When the parent is not a ListView the cast throws, the exception is swallowed, and the
        // divider is left as it was.
        try {
            ListView listView = (ListView) parent;
            listView.setDivider(new GradientDrawable());
            listView.setDividerHeight(2);
        } catch (Exception e) {
            //nothing
        }
        return view;
    }

    /**
     * cornerRadius is converted to pixels in place, so the caller's array is changed; its entries
     * are top-left, top-right, bottom-right, bottom-left, each used for both x and y radius.
     */
    private GradientDrawable getBackgroundShape(int bgColor, Integer borderColor, float[] cornerRadius, float borderThickness) {
        GradientDrawable default_shape = new GradientDrawable();
        default_shape.setShape(GradientDrawable.RECTANGLE);
        for (int i = 0; i < cornerRadius.length; i++) cornerRadius[i] = FragGeneralScreen.dpToPX(cornerRadius[i]);
        default_shape.setCornerRadii(new float[]{cornerRadius[0], cornerRadius[0], cornerRadius[1], cornerRadius[1],
                cornerRadius[2], cornerRadius[2], cornerRadius[3], cornerRadius[3]});
        default_shape.setColor(GVC.getColor(bgColor));
        // A stroke is added only with a border color and a positive thickness.
        if (borderColor != null && borderThickness > 0)
            default_shape.setStroke(FragGeneralScreen.dpToPX(borderThickness), GVC.getColor(borderColor));
        return default_shape;
    }

    /**
     * Both presets use a 12dp radius and no border; only colors and the arrow drawable differ.
     */
    public static LangSpinnerTheme getTheme(LanguageSpinnerThemes theme){
        switch (theme){
            case LIGHT:
                return new LangSpinnerTheme(R.color.gray_236, R.color.TRANSPARENT, R.color.gray_217,
                        R.color.BLACK, 12f, 0, R.drawable.arrow_down_black);

            case DARK:
                return new LangSpinnerTheme(R.color.gray_124, R.color.TRANSPARENT, R.color.gray_156,
                        R.color.WHITE, 12f, 0, R.drawable.arrow_down_white);

            default:
                throw new IllegalStateException("Unexpected value: " + theme);
        }
    }

    private void setTheme(LangSpinnerTheme theme) {
        this.theme = theme;
        // The popup background rounds all four corners with the theme radius.
        GradientDrawable def = getBackgroundShape(theme.backgroundColor, theme.borderColor, new float[]{theme.radius, theme.radius, theme.radius, theme.radius}, theme.borderThickness);
        spinner.setPopupBackgroundDrawable(def);
        // Selection borders are 1.75 times the theme thickness but in a transparent color; with
        // the presets' zero thickness no stroke is drawn.
        SHAPE_SELECTION_TOP = getBackgroundShape(theme.selectionColor, R.color.TRANSPARENT, new float[]{theme.radius, theme.radius, 0, 0}, theme.borderThickness * 1.75f);
        SHAPE_SELECTION_MIDDLE = getBackgroundShape(theme.selectionColor, R.color.TRANSPARENT, new float[]{0, 0, 0, 0}, theme.borderThickness * 1.75f);
        SHAPE_SELECTION_BOTTOM = getBackgroundShape(theme.selectionColor, R.color.TRANSPARENT, new float[]{0, 0, theme.radius, theme.radius}, theme.borderThickness * 1.75f);
        SHAPE_SELECTION_ROUND = getBackgroundShape(theme.selectionColor, R.color.TRANSPARENT, new float[]{theme.radius, theme.radius, theme.radius, theme.radius}, theme.borderThickness * 1.75f);
    }

    /**
     * Colors and the arrow are resource ids; borderColor and dropdownArrowDrawable may be null.
     */
    public static class LangSpinnerTheme {
        public int selectionColor, backgroundColor, textColor;
        public Integer borderColor, dropdownArrowDrawable;
        public float radius, borderThickness;

        /**
         * The parameter order differs from the field order: background color comes first and
         * selection color third.
         */
        public LangSpinnerTheme(int backgroundColor, Integer borderColor, int selectionColor, int textColor,
                                float radius, float borderThickness, Integer dropdownArrowDrawable) {
            this.selectionColor = selectionColor;
            this.backgroundColor = backgroundColor;
            this.borderColor = borderColor;
            this.radius = radius;
            this.borderThickness = borderThickness;
            this.textColor = textColor;
            this.dropdownArrowDrawable = dropdownArrowDrawable;
        }
    }
}
