/*
 * Checks the start screen and the options menus. It covers the three tabs and their activities,
 * and the changelog that appears only until it is dismissed. It also covers the About screen, the
 * full changelog and the exit reached from the menu.
 */
package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TabHost;
import android.widget.TextView;

import net.daltevia.locationcheck.utils.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsThreeSearchTabsAndTheChangelogOnTheFirstStartOnly() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabHost tabHost = main.getTabHost();
		String[][] tabs = { { "ZipSearch", SearchZipActivity.class.getName() },
				{ "PlaceSearch", SearchPlaceActivity.class.getName() }, { "MapSearch", MapTabActivity.class.getName() } };
		for (String[] tab : tabs) {
			Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tab[0])).getContentAsIntent();
			assertEquals(tab[1], content.getComponent().getClassName());
			// Building each tab's activity from the tab's own intent shows that it starts without
			// failing.
			Robolectric.buildActivity(Class.forName(tab[1]).asSubclass(Activity.class), content).setup();
		}
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(log.isShowing());
		assertEquals(main.getString(R.string.changelog_title), shadowOf(log).getTitle().toString());
		// Checks only that the version header 1.0 appears, so newer changelog entries do not break
		// the test.
		assertTrue(shadowOf(log).getMessage().toString().contains("1.0"));
		log.dismiss();
		// The dismiss listener runs from a posted message, so the looper must be idled before the
		// version is stored.
		shadowOf(Looper.getMainLooper()).idle();

		// Forgets the dialogs recorded so far; the second start must then show none, because the
		// stored version now matches.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensAboutWithATappableLinkShowsTheFullLogAndExits() {
		SearchZipActivity zip = Robolectric.setupActivity(SearchZipActivity.class);
		// Calls the menu handler directly with a RoboMenuItem instead of opening a real menu.
		zip.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Intent about = shadowOf(zip).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		TextView link = aboutActivity.findViewById(R.id.about_text5);
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		Spanned text = (Spanned) link.getText();
		// Exactly one URLSpan together with LinkMovementMethod means the text holds one link that
		// reacts to taps.
		assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);

		aboutActivity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_changelog));
		AlertDialog full = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(zip.getString(R.string.changelog_full_title), shadowOf(full).getTitle().toString());
		assertTrue(shadowOf(full).getMessage().toString().contains("1.0"));

		// Clears kills recorded earlier, so the check below sees only the one caused by the exit
		// item.
		ShadowProcess.clearKilledProcesses();
		zip.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
