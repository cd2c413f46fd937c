/*
 * Applies an app-chosen language to a Context and remembers it in a static field so later contexts
 * can be wrapped the same way. The process default locale and the resources' configuration are
 * both changed, not only the returned context.
 */
package app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleUtils {
    static String language = "";

    /**
     * An empty code returns the context unchanged and keeps the previously stored language.
     */
    public static Context applyLanguage(Context context, String languageCode) {
        if (languageCode.isEmpty()) {
            // We have no info about language at this point
            return context;
        }
        language = languageCode;
        return updateResources(context, languageCode);
    }

    private static Context updateResources(Context context, String languageCode) {
        Context localizedContext = context;

        try {
            Locale prefLocale = new Locale(languageCode);
            Locale.setDefault(prefLocale);
            Resources res = context.getResources();
            Configuration configuration = new Configuration(res.getConfiguration());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // to handle missing language-strings. Put preferred-language first and then system locale
                LinkedHashSet<Locale> localeList = new LinkedHashSet<>();
                // Example: preferred fi with system list [en_US, fi] gives [fi, en_US]; the
                // LinkedHashSet keeps first positions and drops the repeated fi.
                localeList.add(prefLocale);
                LocaleList systemList = LocaleList.getDefault();
                for (int idx=0; idx<systemList.size(); idx++) {
                    localeList.add(systemList.get(idx));
                }
                Set<Locale> set = localeList;
                Locale[] localeArray = set.toArray(new Locale[0]);
                configuration.setLocales(new LocaleList(localeArray));
            } else {
                configuration.locale = prefLocale;
                configuration.setLocale(prefLocale);
                configuration.setLayoutDirection(prefLocale);
            }

            // If anything throws, the original context is returned, though the default locale may
            // already have been changed.
            res.updateConfiguration(configuration, res.getDisplayMetrics());
            localizedContext = context.createConfigurationContext(configuration);

        } catch (Exception e) {
            new StringBuilder().append("Exception in langugeChanger : ").append(e.getLocalizedMessage());
        }
        return localizedContext;
    }

    /**
     * Until applyLanguage has stored a code, language is empty and base is returned as is.
     */
    public static Context wrapWithCurrentLanguage(Context base) {
        return applyLanguage(base, getLanguage());
    }

    public static String getLanguage() { return language; }
}
