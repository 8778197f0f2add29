/*
 * Tests the place search form. It checks how each control maps to the extras passed to
 * ResultPlaceActivity and how the special options hide one another until reset restores them. It
 * also checks that the country stays right while the spinner is drawn, and the toasts and dialog
 * for bad input or no network. JUnit creates a new instance for each test, so the field gives
 * every test a fresh form.
 */
package net.daltevia.locationcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

	private SearchPlaceActivity form = Robolectric.setupActivity(SearchPlaceActivity.class);

	private Intent submit() {
		// Idles first, so spinner changes posted to the looper apply before the click reads the
		// form.
		shadowOf(Looper.getMainLooper()).idle();
		form.btnSubmit.performClick();
		return Jobs.started(form);
	}

	private void letGoAt(int progress) {
		form.bar.setProgress(progress);
		// setProgress alone does not call the stop-tracking callback, so it is called by hand, as
		// a released drag would call it.
		form.onStopTrackingTouch(form.bar);
	}

	private void bernInSwitzerland() {
		form.txt_search.setText("Bern");
		// Index 4 is the continent that the next test expects as continentkey EU; the idle lets
		// the country spinner take the European list before Switzerland is looked up in it.
		form.sp1.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		form.sp2.setSelection(Arrays.asList(form.getResources().getStringArray(R.array.countries_europe)).indexOf("Switzerland"));
	}

	@Test
	public void searchStartsTheResultListWithEveryOptionOfTheForm() {
		bernInSwitzerland();
		Intent intent = submit();
		assertEquals(ResultPlaceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Bern", intent.getStringExtra("searchkey"));
		assertEquals("EU", intent.getStringExtra("continentkey"));
		assertEquals("CH", intent.getStringExtra("countrykey"));
		assertEquals("", intent.getStringExtra("specialkey"));
		assertEquals("&operator=AND", intent.getStringExtra("specialkey2"));
		assertEquals("&q=", intent.getStringExtra("specialkey3"));
		// Defaults: no special option, the AND operator, a q full-text search, and an empty
		// featureClass while every class box is ticked.
		assertEquals("", intent.getStringExtra("featureClass"));

		letGoAt(7);
		form.chkBox5.setChecked(false);
		form.chkBox12.setChecked(false);
		intent = submit();
		// Bar value 7 becomes fuzzy=0.7, one tenth of the bar value.
		assertEquals("&fuzzy=0.7", intent.getStringExtra("specialkey"));
		// Once two boxes are unticked, the remaining classes are listed one by one.
		assertEquals("&featureClass=A&featureClass=L&featureClass=P&featureClass=R&featureClass=S&featureClass=T"
				+ "&featureClass=U", intent.getStringExtra("featureClass"));

		form.chkBox1.performClick();
		assertEquals("&isNameRequired=true", submit().getStringExtra("specialkey"));
		// Unticked again first, because ticking one special option hides the others.
		form.chkBox1.performClick();
		form.chkBox2.performClick();
		assertEquals("&operator=OR", submit().getStringExtra("specialkey2"));
		form.chkBox3.performClick();
		assertEquals("&name_startsWith=", submit().getStringExtra("specialkey3"));

		form.txt_search.setText("Zürich & Co");
		// ü becomes its UTF-8 bytes %C3%BC, the ampersand becomes %26 and each space becomes %20.
		assertEquals("Z%C3%BCrich%20%26%20Co", submit().getStringExtra("searchkey"));
	}

	@Test
	public void eachSpecialOptionHidesTheOthersAndResetRestoresAll() {
		letGoAt(3);
		form.chkBox2.setChecked(true);
		form.chkBox1.performClick();
		assertFalse(form.chkBox2.isChecked());
		assertEquals(View.GONE, form.chkBox2.getVisibility());
		assertEquals(View.GONE, form.chkBox3.getVisibility());
		assertEquals(View.GONE, form.bar.getVisibility());
		form.chkBox1.performClick();
		assertEquals(View.VISIBLE, form.bar.getVisibility());

		form.chkBox2.performClick();
		assertEquals(View.GONE, form.chkBox1.getVisibility());
		assertEquals(View.GONE, form.chkBox3.getVisibility());
		assertEquals(View.VISIBLE, form.bar.getVisibility());
		form.chkBox2.performClick();

		form.chkBox3.performClick();
		assertEquals(View.GONE, form.chkBox1.getVisibility());
		assertEquals(View.GONE, form.chkBox2.getVisibility());
		assertEquals(View.GONE, form.textProgress.getVisibility());

		form.chkBox7.setChecked(false);
		form.txt_search.setText("Bern");
		form.btnReset.performClick();
		assertFalse(form.chkBox3.isChecked());
		assertEquals("", form.txt_search.getText().toString());
		assertEquals(View.VISIBLE, form.bar.getVisibility());
		for (CheckBox box : new CheckBox[] { form.chkBox4, form.chkBox5, form.chkBox6, form.chkBox7, form.chkBox8,
				form.chkBox9, form.chkBox10, form.chkBox11, form.chkBox12 }) {
			assertTrue(box.isChecked());
		}
		form.txt_search.setText("Bern");
		// The empty specialkey shows that reset also dropped the fuzziness set at the start.
		assertEquals("", submit().getStringExtra("specialkey"));
	}

	@Test
	public void theCountryStaysRightWhileTheSpinnerRowsAreDrawn() {
		bernInSwitzerland();
		Jobs.assertCountryWhileDrawing(form, form.btnSubmit, form.sp2, "CH");
	}

	@Test
	public void emptyTermAndZeroFuzzinessToastAndNoNetworkShowsTheDialog() throws Exception {
		form.btnSubmit.performClick();
		assertEquals(form.getString(R.string.no_searchtearm), ShadowToast.getTextOfLatestToast());
		// Gives a wrongly started worker time to act before asserting that nothing was started.
		Thread.sleep(200);
		assertNull(shadowOf(form).getNextStartedActivity());

		letGoAt(0);
		// A fuzziness of 0 is refused with a toast.
		assertEquals(form.getString(R.string.searchfuzzy_toast), ShadowToast.getTextOfLatestToast());

		Jobs.offline();
		form.txt_search.setText("Bern");
		form.btnSubmit.performClick();
		assertEquals(form.getString(R.string.alertdialog_no_internet_titel),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
