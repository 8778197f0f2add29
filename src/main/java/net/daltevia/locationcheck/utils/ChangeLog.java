/*
 * Tracks whether the user has seen this app version's changes and builds a dialog listing them
 * from the raw changelog resource. The constructor reads, once, the version stored last in the
 * default preferences and the installed versionName. firstRun compares the two, and getDialog
 * takes its text from getLog. The dismiss listener stores thisVersion, so a ChangeLog created
 * later no longer reports a first run.
 */
package net.daltevia.locationcheck.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.daltevia.locationcheck.R;

/**
 * Shows the changes of res/raw/changelog. In that file a line "$ 1.0" opens a version, newest
 * first, and each following line is one change of it.
 */
public class ChangeLog {

	private static final String VERSION_KEY = "PREFS_VERSION_KEY";

	private final Context context;
	private final String lastVersion, thisVersion;

	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Fixed for the object's life; the dismiss listener writes the preference but not this
		// field, so firstRun on the same instance keeps its first answer.
		lastVersion = sp.getString(VERSION_KEY, "");
		String name;
		try {
			name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			name = "";
		}
		thisVersion = name;
	}

	/** True on a fresh install and after each update, until a changelog dialog was closed. */
	public boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	/** The changes newer than the version stored last. */
	public AlertDialog getLogDialog() {
		return getDialog(false);
	}

	/** The whole log. */
	public AlertDialog getFullLogDialog() {
		return getDialog(true);
	}

	private AlertDialog getDialog(boolean full) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(full ? R.string.changelog_full_title : R.string.changelog_title);
		builder.setMessage(getLog(full));
		builder.setPositiveButton(R.string.changelog_ok_button, null);
		if (!full) {
			builder.setNegativeButton(R.string.changelog_show_full, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The full log opens as a new dialog with its own dismiss listener, so closing
					// it also stores the version.
					getFullLogDialog().show();
				}
			});
		}
		AlertDialog dialog = builder.create();
		// However the dialog is closed, this version's changes count as seen.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString(VERSION_KEY, thisVersion).commit();
			}
		});
		return dialog;
	}

	/** The log as text; without full, it stops at the version stored last. */
	private String getLog(boolean full) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.changelog), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("$")) {
					String version = line.substring(1).trim();
					// Example: with the lines "$ 1.2", "a", "$ 1.1", "b" and 1.1 stored last, the
					// text is "1.2" and "• a", and reading stops at 1.1; when the stored version
					// matches no header, the whole log is shown.
					if (!full && version.equals(lastVersion)) {
						break;
					}
					// A blank line separates versions, but none is put before the first one.
					sb.append(sb.length() > 0 ? "\n" : "").append(version).append('\n');
				} else if (line.length() > 0) {
					sb.append("• ").append(line).append('\n');
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
