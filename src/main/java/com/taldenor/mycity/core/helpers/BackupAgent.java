package com.taldenor.mycity.core.helpers;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up the app's default SharedPreferences file, whose name is the package name followed by
 * "_preferences".
 */
public class BackupAgent extends BackupAgentHelper {
// Key identifying the preferences backup helper
	static final String PREFS_BACKUP_KEY = "prefs";

	public void onCreate() {
		
		// This is the SharedPreferences helper, set to point to the default preferences file.
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, getPackageName() + "_preferences");

		// Register the helper with the backup agent
		addHelper(PREFS_BACKUP_KEY, helper);
	}
}
