/*
 * Robolectric tests that drive MainActivity through view intents, its buttons, its menu and both
 * choosers. They read what it shows from the WebView's last loadDataWithBaseURL call and its
 * messages from the latest alert dialog. Helpers write files into the emulated external storage,
 * start the activity on a file URI, and pass a chooser's result back into MainActivity as the
 * reply to its request.
 */
package vn.garrevel.WordToText;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Paths are relative to the working directory, so the tests expect to run where
	 * src/test/resources is reachable.
	 */
	static final File DOC = new File("src/test/resources/sample.doc"), DOCX = new File("src/test/resources/sample.docx");

	/**
	 * Files.writeString writes UTF-8 and creates no folders, so a parent such as "docs" must exist
	 * first.
	 */
	static File write(String name, String text) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	static ActivityController<MainActivity> start(Uri uri) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
	}

	static MainActivity open(File f) {
		return start(Uri.fromFile(f)).get();
	}

	static String shown(MainActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The started activity is a chooser, and the actual send intent is unwrapped from its
	 * EXTRA_INTENT.
	 */
	static Intent sent(MainActivity a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void startShowsItsViews() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4})
			assertTrue(a.findViewById(id) instanceof ImageButton);
		assertTrue(a.findViewById(R.id.webView1) instanceof WebView);
		assertTrue(((LinearLayout) a.findViewById(R.id.adv)).getChildAt(0) instanceof AdView);
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_open));
		assertNotNull(menu.findItem(R.id.action_save));
	}

	@Test
	public void txtFromViewIntentIsShown() throws Exception {
		// "<" and ">" become entities, a tab becomes three &nbsp; and the line ends in <br>. The
		// Vietnamese name checks a non-ASCII file name.
		assertTrue(shown(open(write("bản nháp.txt", "one <b>\ttwo"))).contains("one &lt;b&gt;&nbsp;&nbsp;&nbsp;two<br>"));
	}

	@Test
	public void mailSendsTheText() throws Exception {
		Intent mail = sent(open(write("a.txt", "mail me")), R.id.imageButton3);
		assertEquals("message/rfc822", mail.getType());
		// The text comes back with a trailing "\n", as each read line is ended with a newline.
		assertEquals("mail me\n", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWritesNameTxtInTheTempFolderAndSendsIt() throws Exception {
		Intent share = sent(open(write("notes.txt", "share me")), R.id.imageButton4);
		// The shared copy keeps the source's base name with .txt, inside the .WordToText folder.
		File out = new File(Environment.getExternalStorageDirectory(), ".WordToText/notes.txt");
		assertEquals("share me\n", Files.readString(out.toPath()));
		assertEquals(Uri.fromFile(out), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveMailAndShareNeedAnOpenDocument() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] {R.id.imageButton2, R.id.imageButton3, R.id.imageButton4}) {
			// Clearing the last dialog makes each button's message its own, not one left from the
			// previous click.
			ShadowAlertDialog.reset();
			a.findViewById(id).performClick();
			assertEquals("Please open a document first.", message());
		}
	}

	@Test
	public void unknownExtensionIsRefused() throws Exception {
		open(write("a.pdf", "x"));
		assertEquals("Unsupported file format.", message());
	}

	@Test
	public void onDestroyDeletesTheTempFiles() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// These files are written directly by the test, so onDestroy is shown to delete them
		// whether or not the activity made them.
		File txt = write(".WordToText/tmp.txt", "x"), dat = write(".WordToText/tmp.dat", "x");
		c.destroy();
		assertFalse(txt.exists() || dat.exists());
	}

	@Test
	public void docShowsItsTextWithoutFieldCodes() {
		MainActivity a = open(DOC);
		String text = shown(a);
		assertTrue(text.contains("Xin chào thế giới<br><br>Name&nbsp;&nbsp;&nbsp;Value &amp; &lt;more&gt;<br><br>See "));
		assertTrue(text.contains("the site now.<br><br>A1&nbsp;&nbsp;&nbsp;B1"));
		// The hyperlink field code is dropped from the .doc text. The table cells are
		// tab-separated here, whereas the .docx test expects them as separate paragraphs.
		assertFalse(text.contains("HYPERLINK"));
		// Text with no field codes must pass through removeHyperText unchanged.
		assertEquals("PHOTOCOPY STOCK\n", a.removeHyperText("PHOTOCOPY STOCK\n"));
	}

	@Test
	public void docxShowsItsText() {
		String text = shown(open(DOCX));
		assertTrue(text.contains("Xin chào thế giới<br><br>Name&nbsp;&nbsp;&nbsp;Value &amp; &lt;more&gt;<br><br>See the site now.<br>"));
		assertTrue(text.contains("A1<br><br>B1<br><br>Page 1 kept words<br>"));
	}

	@Test
	public void contentUrisOpenThroughTheTempFile() throws Exception {
		for (File f : new File[] {DOC, DOCX}) {
			Uri uri = Uri.parse("content://files/" + f.getName());
			// The content URI names the file with its extension, and its bytes come only from the
			// registered stream.
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(f));
			assertTrue(shown(start(uri).get()).contains("Xin chào thế giới"));
		}
	}

	@Test
	public void plainTextDocAndDamagedDocxFailToRead() throws Exception {
		open(write("fake.doc", "just text"));
		assertEquals("Fail to read document.", message());
		ShadowAlertDialog.reset();
		// An empty file is created first; its content is replaced on the next line.
		File damaged = write("damaged.docx", "");
		// Only the first 3000 bytes of the sample .docx are kept, which leaves a truncated
		// archive.
		Files.write(damaged.toPath(), Arrays.copyOf(Files.readAllBytes(DOCX.toPath()), 3000));
		open(damaged);
		assertEquals("Fail to read document.", message());
	}

	/**
	 * Each pick is looked up in names as listed after the previous tap, so folders need their
	 * trailing "/"; a name not listed gives index -1.
	 */
	static <T extends FileOpenChooser> T chooser(Class<T> c, Intent request, String... picks) {
		T chooser = Robolectric.buildActivity(c, request).setup().get();
		for (String name : picks)
			chooser.getListView().performItemClick(null, chooser.names.indexOf(name), 0);
		return chooser;
	}

	/**
	 * Replays the chooser's result code and intent into MainActivity as the answer to that
	 * request.
	 */
	static void result(MainActivity a, Intent request, FileOpenChooser c) {
		shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void openChooserHandsBackAFileThatMainActivityShows() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "docs").mkdir();
		write("docs/a.txt", "picked");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.imageButton1).performClick();
		Intent request = shadowOf(a).getNextStartedActivity();
		// Enters docs, returns with "..", then enters again, so ".." must lead back to the root
		// listing.
		FileOpenChooser c = chooser(FileOpenChooser.class, request, "docs/", "..", "docs/");
		assertEquals(Arrays.asList("..", "a.txt"), c.names);
		// Position 1 is a.txt, after "..".
		c.getListView().performItemClick(null, 1, 0);
		result(a, request, c);
		assertTrue(shown(a).contains("picked<br>"));
	}

	@Test
	public void saveChooserSavesNameTxtInTheChosenFolder() throws Exception {
		File out = new File(Environment.getExternalStorageDirectory(), "out");
		out.mkdir();
		MainActivity a = open(write("a.txt", "saved"));
		shadowOf(a).clickMenuItem(R.id.action_save);
		Intent request = shadowOf(a).getNextStartedActivity();
		FileSaveAsChooser c = chooser(FileSaveAsChooser.class, request, "out/");
		c.findViewById(R.id.save).performClick();
		result(a, request, c);
		// Saving with an empty name returns "", and nothing is written into out.
		assertEquals(0, out.list().length);
		c = chooser(FileSaveAsChooser.class, request, "out/");
		((EditText) c.findViewById(R.id.name)).setText("copy");
		c.findViewById(R.id.save).performClick();
		result(a, request, c);
		// MainActivity adds .txt to the typed name and writes the text with a trailing newline.
		assertEquals("saved\n", Files.readString(new File(out, "copy.txt").toPath()));
		assertEquals("Text file saved as \"" + out.getAbsolutePath() + "/copy.txt\"", message());
	}
}
