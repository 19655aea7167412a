/*
 * Reuses MainActivityTest's helpers to open the file through a file-URI view intent, prints the
 * WebView markup converted by Html.fromHtml, then any dialog message such as a read failure.
 */
package vn.garrevel.WordToText;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Html;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The start: runs MainActivity in Robolectric on the file named by -Dopen=PATH and prints what the screen shows.
// Left out of the plain test run; see README.md.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Without -Dopen the property is null, and new File(null) throws NullPointerException.
		MainActivity a = MainActivityTest.open(new File(System.getProperty("open")));
		System.out.println(Html.fromHtml(MainActivityTest.shown(a)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println(shadowOf(dialog).getMessage());
	}
}
