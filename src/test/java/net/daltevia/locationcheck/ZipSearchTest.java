package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZipSearchTest {

	private SearchZipActivity zip = Robolectric.setupActivity(SearchZipActivity.class);

	private Intent submit() {
		shadowOf(Looper.getMainLooper()).idle();
		zip.btnSubmit.performClick();
		return Jobs.started(zip);
	}

	private void select(int continent, int array, String country) {
		zip.sp1.setSelection(continent);
		shadowOf(Looper.getMainLooper()).idle();
		zip.sp2.setSelection(Arrays.asList(zip.getResources().getStringArray(array)).indexOf(country));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchStartsTheResultListWithTermCountryAndMatchKind() {
		zip.txt_search.setText("3011");
		select(4, R.array.countries_europe, "Switzerland");
		Intent intent = submit();
		assertEquals(ResultZipActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("3011", intent.getStringExtra("searchkey"));
		assertEquals("CH", intent.getStringExtra("countrykey"));
		assertEquals("&postalcode=", intent.getStringExtra("specialkey"));

		zip.chkBox1.setChecked(true);
		assertEquals("&postalcode_startsWith=", submit().getStringExtra("specialkey"));
		zip.radBtn2.setChecked(true);
		assertEquals("&placename_startsWith=", submit().getStringExtra("specialkey"));
		zip.chkBox1.setChecked(false);
		zip.txt_search.setText("New York");
		select(5, R.array.countries_northamerica, "United States");
		intent = submit();
		assertEquals("&placename=", intent.getStringExtra("specialkey"));
		assertEquals("New%20York", intent.getStringExtra("searchkey"));
		assertEquals("US", intent.getStringExtra("countrykey"));
		zip.txt_search.setText("Zürich & Co");
		assertEquals("Z%C3%BCrich%20%26%20Co", submit().getStringExtra("searchkey"));

		zip.sp1.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		zip.txt_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("", Jobs.started(zip).getStringExtra("countrykey"));
	}

	@Test
	public void theCountryStaysRightWhileTheSpinnerRowsAreDrawn() {
		zip.txt_search.setText("3011");
		select(4, R.array.countries_europe, "Switzerland");
		Jobs.assertCountryWhileDrawing(zip, zip.btnSubmit, zip.sp2, "CH");
	}

	@Test
	public void emptyTermToastsOfflineAsksForWifiResetRestoresAndTwoBacksFinish() throws Exception {
		zip.btnSubmit.performClick();
		assertEquals(zip.getString(R.string.no_searchtearm), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertNull(shadowOf(zip).getNextStartedActivity());

		Jobs.offline();
		zip.txt_search.setText("3011");
		zip.btnSubmit.performClick();
		assertEquals(zip.getString(R.string.alertdialog_no_internet_titel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		select(4, R.array.countries_europe, "Switzerland");
		zip.chkBox1.setChecked(true);
		zip.radBtn2.setChecked(true);
		zip.btnReset.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", zip.txt_search.getText().toString());
		assertEquals(0, zip.sp1.getSelectedItemPosition());
		assertEquals(0, zip.sp2.getSelectedItemPosition());
		assertFalse(zip.chkBox1.isChecked());
		assertTrue(zip.radBtn1.isChecked());
		assertFalse(zip.radBtn2.isChecked());

		long t = SystemClock.uptimeMillis() + 10000;
		zip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertEquals(zip.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
		assertFalse(zip.isFinishing());
		zip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t + 1500, t + 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		assertTrue(zip.isFinishing());
	}
}
