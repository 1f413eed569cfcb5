/*
 * Shows a dialog holding a plain two-row list, an author line and the app version name read
 * through Helpers, with an OK button.
 */
package com.taldenor.mycity.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.helpers.Helpers;

public class AboutDialog {
    public static void showAbout(Context context) {

        ListView modeList = new ListView(context);
        String[] stringArray = new String[]{"Auteur: Example Software S\u00e0rl",
                "Version: " + Helpers.getAppVersionName(context)};

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_list_item_1, stringArray);
        modeList.setAdapter(modeAdapter);

        // A null listener on the positive button means tapping OK just closes the dialog.
        new AlertDialog.Builder(context).setView(modeList)
                .setPositiveButton(R.string.ok, null).create().show();

    }
}
