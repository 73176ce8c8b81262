/*
 * Shows the available locale codes as a list of language names and acts on a tap by saving,
 * applying and broadcasting the chosen code. The names array is built in the same order as the
 * locales list, so the tapped position maps straight to the code at that index.
 */
package com.elnovik.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.elnovik.R;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.SharedPreference;

import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick the news language among the available ones. The pick is stored as
 * "app_locale", applied to the app's resources and announced with "event_language_changed".
 */
public class PickLocaleFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so that the click listener can read the same list the names were built from.
        final List<String> locales = LocaleManager.getInstance().getAvailableLocales();
        String[] names = new String[locales.size()];
        for (int i = 0; i < names.length; i++) {
            // Each language is named in its own language, so a code such as "fr" is listed as
            // "français" whatever the current locale is.
            Locale locale = new Locale(locales.get(i));
            names[i] = locale.getDisplayLanguage(locale);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pick_language)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is saved and applied before the broadcast goes out, so
                        // anything reacting to event_language_changed already finds the new
                        // language in place.
                        SharedPreference.writeString("app_locale", locales.get(which));
                        LocaleManager.getInstance().applyLocale(getActivity().getApplicationContext(), locales.get(which));
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("event_language_changed"));
                    }
                })
                .create();
    }
}
