/*
 * Shows the raw credits resource as a scrolling list, one row per block of text separated by a
 * blank line, each row using the licences_textview layout.
 */
package com.taldenor.mycity.core.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldenor.mycity.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class LicencesActivity extends AbstractMyCityAnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.licences_activity);

        InputStream inputStream = getResources().openRawResource(R.raw.credits);

        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        String content = scanner.hasNext() ? scanner.next() : "";
        try {
            inputStream.close();
        } catch (IOException e) {
        }

        ListView licencesListView = (ListView) findViewById(android.R.id.list);

        // Splitting on "\n\n" turns "A\nB\n\nC" into the rows "A\nB" and "C". An empty resource
        // still gives one empty row, and blocks separated by "\r\n\r\n" stay together.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                LicencesActivity.this,
                R.layout.licences_textview,
                content.split("\n\n"));
        licencesListView.setAdapter(adapter);
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "Licences";
    }
}
