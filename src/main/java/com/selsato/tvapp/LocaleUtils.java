/*
 * Holds one app-wide locale and pushes it into the resource configuration. setLocale stores it and
 * sets the JVM default. The two updateConfig overloads apply it on API 17 and up through a context
 * override, or below 17 by rewriting the application's resources.
 */
package com.selsato.tvapp;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.Locale;

public class LocaleUtils {

    private static Locale sLocale;

    public static void setLocale(Locale locale)
    {
        sLocale = locale;
        if (sLocale != null) Locale.setDefault(sLocale);
    }

    public static void updateConfig(ContextThemeWrapper wrapper)
    {
        // Runs only on API 17 and up, where Configuration.setLocale exists.
        // applyOverrideConfiguration must run before the wrapper's resources are first used.
        if (sLocale != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Configuration configuration = new Configuration();
            configuration.setLocale(sLocale);
            wrapper.applyOverrideConfiguration(configuration);
        }
    }

    public static void updateConfig(Application app, Configuration configuration)
    {
        if (sLocale != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Copied so that the passed configuration is left unchanged.
            Configuration config = new Configuration(configuration);
            config.locale = sLocale;
            Resources res = app.getBaseContext().getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
