package com.elnovik.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.utilities.SharedPreference;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The languages the news comes in. English is the base; the others are foreign languages.
 */
public class LocaleManager {

    public static final String TAG = "LocaleManager";
    private static final LocaleManager sInstance = new LocaleManager();

    public static LocaleManager getInstance() {
        return sInstance;
    }

    /** The language codes the news is available in. */
    public List<String> getAvailableLocales() {
        return Arrays.asList(ElnoVikApplication.getinstance().getResources().getStringArray(R.array.core_available_locales));
    }

    /** The chosen language ("app_locale"), else the device's if available, else null. */
    public String findDefaultLang() {
        String chosen = SharedPreference.readString("app_locale", null);
        if (chosen != null) return chosen;
        String device = Locale.getDefault().getLanguage();
        return getAvailableLocales().contains(device) ? device : null;
    }

    /** The language the news is asked for in: the default one, else English. */
    public String findNewsLang() {
        String lang = findDefaultLang();
        return lang == null ? Locale.ENGLISH.getLanguage() : lang;
    }

    /** Makes lang the default locale and the locale of the app's resources. */
    public void applyLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** True when the device's language is available and not English. */
    public boolean isDeviceForeignLocaleSupported() {
        String device = Locale.getDefault().getLanguage();
        return !Locale.ENGLISH.getLanguage().equals(device) && getAvailableLocales().contains(device);
    }
}
