/*
 * Wraps the decorated fragment's view in a layout that also holds a language spinner, and switches
 * the app language when the user picks an entry. onCreateView takes the view built by the
 * superclass chain, inflates the picker layout, configures the spinner through the adapter's
 * chained setup calls, nests the original view in the layout's container and returns the new root.
 * A selection is mapped by its position to a language code, and the current screen is refreshed
 * through the callback handed to Langs.setLang.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatSpinner;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.AdaptersAndModels.LangSpinnerAdopter;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;

public class FragLanguagePickerDecorator extends FragmentDecorator {
    protected LangSpinnerAdopter langSpinnerAdopter;
    protected AppCompatSpinner spinner;

    @Override
    public View onCreateView(View fragView) {
        View view = super.onCreateView(fragView);
        // Inflated with no parent, so the returned root is a standalone view; it is what the
        // caller receives in place of the original fragment view.
        View viewRoot = LayoutInflater.from(view.getContext()).inflate(R.layout.fragment_language_picker_decorator, null);
        FrameLayout container = (FrameLayout) viewRoot.findViewById(R.id.container);
        spinner = (AppCompatSpinner) viewRoot.findViewById(R.id.langSpinner);
        langSpinnerAdopter = new LangSpinnerAdopter(spinner,R.layout.lang_spinner_item,
                LangSpinnerAdopter.LanguageSpinnerThemes.LIGHT)
                .setupSpinner()
                .setItemSizes(20,14f,10,8)
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                FragLanguagePickerDecorator.this.onItemSelected(position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
        // The original view becomes a child of the picker layout's container, so the picker layout
        // always surrounds the fragment's own content.
        container.addView(view);
        return viewRoot;
    }

    protected void onItemSelected(int position) {
        // The spinner position indexes into langMap's values in the map's iteration order, so the
        // adapter must list languages in that same order. For example, position 2 selects the
        // third value the map yields.
        Langs.setLang(((Langs.LangCode[]) Langs.langMap.values().toArray(new Langs.LangCode[0]))[position], new Runnable() {
            @Override
            public void run() {
                // Runs as the completion callback of setLang, so the screen is rebuilt only when
                // Langs invokes it.
                FragGeneralScreen.refreshFragment();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
