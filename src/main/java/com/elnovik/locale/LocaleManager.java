package com.elnovik.locale;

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

    /** True when the device's language is available and not English. */
    public boolean isDeviceForeignLocaleSupported() {
        String device = Locale.getDefault().getLanguage();
        return !Locale.ENGLISH.getLanguage().equals(device) && getAvailableLocales().contains(device);
    }
}
