/*
 * Reads the whole raw credits resource into one string and shows it as the message of a dialog
 * with an OK button.
 */
package com.taldenor.mycity.core.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.taldenor.mycity.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class CreditsDialog {

	public static void showCredits(Context context) {
		InputStream inputStream = context.getResources().openRawResource(R.raw.credits);

		// The \A delimiter matches only at the start of input, so the scanner returns the entire
		// stream as one token; an empty resource gives no token and an empty message.
		Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
		String content = scanner.hasNext() ? scanner.next() : "";
		try {
			inputStream.close();
		} catch (IOException e) {
		}

		new AlertDialog.Builder(context)
				.setMessage(content)
				.setPositiveButton(R.string.ok, null).create().show();
	}
}
