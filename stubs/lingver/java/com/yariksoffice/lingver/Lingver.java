package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Stand-in for Lingver (in-app language switching): only the members this app calls. It keeps the
 * chosen language and applies it as the locale of the application's resources, of the given
 * context's resources and of every activity created later, so string lookups return that language.
 */
public class Lingver {
    private static Lingver instance;

    private final Application application;
    private Locale locale;

    private Lingver(Application application, String language) {
        this.application = application;
        this.locale = new Locale(language);
    }

    public static Lingver init(Application application, String defaultLanguage) {
        instance = new Lingver(application, defaultLanguage);
        instance.apply(application);
        // Activities made later get the language too, as their resources are their own.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                instance.apply(activity);
            }

            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle out) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        return instance;
    }

    public static Lingver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Lingver.init was not called");
        }
        return instance;
    }

    public void setLocale(Context context, String language) {
        locale = new Locale(language);
        apply(application);
        if (context != null) {
            apply(context);
        }
    }

    private void apply(Context context) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
