/*
 * Lets the user open a plain text, .doc or .docx file, turns it into plain text and shows it in a
 * WebView, then save, mail or share that text. Files arrive from the FileOpenChooser activity or
 * from the launching intent; .doc and .docx files go through the native docConvert or docXConvert
 * into a temporary text file in a folder on external storage, which is then read back. The Open*
 * methods set two shared fields: curFile, the path of the loaded document, and content, the text
 * that is shown. Save, mail and share all refuse to run while curFile is null. The temporary files
 * are deleted in onDestroy.
 */
package vn.garrevel.WordToText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class MainActivity extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * SHARE_ACTIVITY has no branch there, so nothing is done with the share result.
	 */
	private static final int OPEN_ACTIVITY = 1;
	private static final int SAVE_AS_ACTIVITY = 2;
	private static final int SHARE_ACTIVITY = 3;
	
	AdView adView;
	
	/**
	 * Non-null only after an open succeeds; every open path first resets it to null, and OnSave,
	 * OnShare and OnSendMail check it before doing anything.
	 */
	String curFile = null;
	/**
	 * Text written by SaveToFile and sent by OnSendMail; it is set to the empty string, not null,
	 * while an open is in progress or after a conversion fails.
	 */
	String content = null;
	
	/**
	 * These are relative to the external storage root. tmpTxt receives the native converter's
	 * output, and tmpDoc holds a copy of a document received as a content URI.
	 */
	String tmpDir = "/.WordToText";
	String tmpTxt = "/tmp.txt";
	String tmpDoc = "/tmp.dat";
	
	private void loadBannerAd() {
		LinearLayout adLayout = findViewById(R.id.adv);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adLayout.addView(adView);
		AdRequest adResRequest = new AdRequest.Builder().build();
		adView.loadAd(adResRequest);
	}
	
	/**
	 * Loads the document named by the launching intent, if there is one. A content URI has no file
	 * path the converters can read, so its bytes are first copied into tmpDoc; any other URI has
	 * its path passed straight to OpenFile.
	 */
	private void openIntent(){
		Intent i = getIntent();
		if(i != null){
			Uri u = i.getData();
			if(u != null){
				String scheme = u.getScheme();
				String tmpPath = Environment.getExternalStorageDirectory().getAbsolutePath() + tmpDir;
				if("content".equals(scheme)) {
					try {
						ContentResolver resolver = getContentResolver();
						InputStream in = resolver.openInputStream(u);
						if(in != null) {
							FileOutputStream fo = null;
							try {
								// Copies the stream in 8 KB chunks. The finally block closes both
								// streams even when a write fails, and OpenFile runs only after
								// the copy has completed without an exception.
								fo = new FileOutputStream(tmpPath + tmpDoc);
								byte[] buffer = new byte[8192];
								int n;
								while((n = in.read(buffer)) != -1) {
									fo.write(buffer, 0, n);
								}
							} finally {
								if(fo != null)
									fo.close();
								in.close();
							}
							// OpenFile recognises the "tmp.dat" suffix and tries every converter
							// in turn, because a copied stream carries no extension.
							OpenFile(tmpPath + tmpDoc);	
						}
					} catch (FileNotFoundException e) {
						traceException(e);
					} catch (IOException e) {
						traceException(e);
					}
				} else {
					String filePath = u.getPath();
					if(filePath != null) {
						OpenFile(filePath);	
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		loadBannerAd();
		// The temporary folder must exist before openIntent writes tmpDoc into it.
		new File(Environment.getExternalStorageDirectory().getAbsolutePath() + tmpDir).mkdirs();
		openIntent();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	void OnOpen()
	{
		Intent intent = new Intent(MainActivity.this, FileOpenChooser.class);
		startActivityForResult(intent, OPEN_ACTIVITY);
	}
	
	/**
	 * Writes content to a .txt file in the temporary folder and offers that file through a share
	 * chooser. The file name comes from the last path segment of curFile; for example
	 * "report.DOCX" becomes "report.txt", "notes" becomes "notes.txt", and "a.txt" is kept
	 * unchanged.
	 */
	void OnShare()
	{
		if(curFile == null)
		{
			MsgBox("Please open a document first.");
		}
		else
		{
			String sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
			String tmpPath = sdcardDirectory + tmpDir;
			String fname = null;
	    	int pos = curFile.lastIndexOf('/');
	    	if(pos >= 0)
	    	{
	    		fname = curFile.substring(pos+1);
	    	}
	    	else
	    	{
	    		fname = curFile;
	    	}
	    	String ext;
	    	boolean fnPadded = false;
	    	if(fname.length() >= 4)
			{
				ext = fname.substring(fname.length()-4, fname.length());
				
				if(ext.toLowerCase().equals(".doc"))
				{
					fname = fname.substring(0, fname.length() - 4) + ".txt";
					fnPadded = true;
				}
				else if(ext.toLowerCase().equals(".txt"))
				{
					fnPadded = true;
				}
			}
	    	// This runs after the four-character check. A ".docx" name never matches ".doc" in its
	    	// last four characters, so the two cases cannot both rewrite the name.
	    	if(fname.length() >= 5)
			{
				ext = fname.substring(fname.length()-5, fname.length());
				if(ext.toLowerCase().equals(".docx"))
				{
					fname = fname.substring(0, fname.length() - 5) + ".txt";
					fnPadded = true;
				}
			}
	    	if(!fnPadded)
	    		fname = fname + ".txt";
			String path = tmpPath + "/" + fname;
			// SaveToFile returns null on a write failure, and in that case no share intent is
			// started.
			if(SaveToFile(path) != null)
			{
				File outFile = new File(path);
				
				Intent messageIntent = new Intent(Intent.ACTION_SEND);
				messageIntent.setType("text/plain");
				messageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outFile));
		        messageIntent.putExtra(Intent.EXTRA_TITLE, "title");
		        messageIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
		        messageIntent.putExtra(Intent.EXTRA_TEXT, "text");
		        startActivityForResult(Intent.createChooser(messageIntent, "Share document to"), SHARE_ACTIVITY);   
			}
		}	
	}
	
	/**
	 * Sends content as the mail body rather than as an attachment. If curFile is set but content
	 * is null, the method does nothing and shows no message.
	 */
	void OnSendMail() {
		 
		if(curFile == null) {
			MsgBox("Please open a document first.");
		}
		else if(content != null) {
			Intent i = new Intent(Intent.ACTION_SEND);
		    i.setType("message/rfc822");
		    i.putExtra(Intent.EXTRA_SUBJECT, "Word To Text");
		    i.putExtra(Intent.EXTRA_TEXT, content);
		    try {
		        startActivity(Intent.createChooser(i, "Send mail..."));
		    } catch (ActivityNotFoundException ex) {
		    	traceException(ex);
		        Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		    }
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_open:
			OnOpen();
			return true;
		case R.id.action_save:
			OnSave();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Deletes only the two fixed temporary files; delete() returns false when a file is absent,
	 * and that result is ignored.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		String sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		String tmpPath = sdcardDirectory + tmpDir;
		File file;
		file = new File(tmpPath + tmpTxt);
		file.delete();
		file = new File(tmpPath + tmpDoc);
		file.delete();
	}

	void OnSave()
	{
		if(curFile == null)
		{
			MsgBox("Please open a document first.");
		}
		else
		{
			Intent intent = new Intent(MainActivity.this, FileSaveAsChooser.class);
			startActivityForResult(intent, SAVE_AS_ACTIVITY);
		}
	}
	
	// Strips Word field codes (hyperlinks, pictures, TOC, page references) left in converted text
	String removeHyperText(String inSt)
	{
		// Repeatedly finds the earliest field keyword that stands as a whole word, keeps the text
		// before it, and drops the keyword plus the arguments that follow it. Scanning then
		// resumes on the remainder until no keyword is left.
		String st =  "";
		int pos;
		int lastPos;
		int len;
		int nstartWord;
		int nendWord;
		int tmpPos;
		int nTextWord;
		int nQuotedWord;
		char c;
		String word;
		String prefix;
		String prefixList[] = {"HYPERLINK", "INCLUDEPICTURE", "TOC", "PAGEREF"};
		do
		{
			prefix = null; 
			pos = Integer.MAX_VALUE;
			for(int i = 0; i<prefixList.length; i++)
			{
				tmpPos = inSt.indexOf(prefixList[i]);
				// An occurrence is skipped when it is immediately followed by a printable
				// character, so "TOCX" is not taken for TOC. An occurrence at the very end of the
				// string is still accepted.
				while(tmpPos >= 0 && tmpPos + prefixList[i].length() < inSt.length() && inSt.charAt(tmpPos + prefixList[i].length()) > ' ')
					tmpPos = inSt.indexOf(prefixList[i], tmpPos + 1);
				if(tmpPos>=0 && tmpPos < pos)
				{
					prefix = prefixList[i];
					pos = tmpPos;
				}
			}
			if(prefix != null)
			{
				// PAGEREF takes a bookmark name rather than a quoted argument. Switches such as
				// "\h" are consumed, the first other word of two or more characters is consumed as
				// the name, and a second such word or a shorter word ends the field.
				if(prefix.equals("PAGEREF"))
				{
					lastPos = pos + prefix.length();
					nTextWord = 0;
					// Worked example: in "see PAGEREF _Toc1 \h 5", "_Toc1" and "\h" are consumed
					// and lastPos stops before " 5", so this pass emits "see " and continues with
					// " 5", giving "see  5".
					do
					{
						nstartWord = lastPos;
						len = inSt.length();
						while(nstartWord < len-1)
						{
							c = inSt.charAt(nstartWord);
							if(c<=' ')
								nstartWord++;
							else
								break;
						}
						nendWord = nstartWord;
						while(nendWord< len-1)
						{
							c = inSt.charAt(nendWord);
							if(c>' ')
								nendWord++;
							else
								break;
						}						
						// Words are runs of characters above space, bounded by len-1. A word
						// shorter than two characters, including an empty one at the end of the
						// input, ends the field.
						word = inSt.substring(nstartWord,nendWord);
						if(word.length()>=2)
						{
							if(word.length() == 2 && word.charAt(0) == '\\' && word.charAt(1) >= 'a' && word.charAt(1) <= 'z')
							{
								lastPos = nendWord;
								if(lastPos >= inSt.length())
									break;
							}
							else
							{
								nTextWord++;
								if(nTextWord>1)
								{
									break;
								}
								else
								{
									lastPos = nendWord;
									if(lastPos >= inSt.length())
										break;
								}
							}
						}
						else
							break;
					}
					while(true);
					st = st + inSt.substring(0, pos);
					inSt = inSt.substring(lastPos);						
				}
				else
				{
					nQuotedWord = 0;
					lastPos = pos + prefix.length();
					do
					{
						nstartWord = lastPos;
						len = inSt.length();
						while(nstartWord < len-1)
						{
							c = inSt.charAt(nstartWord);
							if(c<=' ')
								nstartWord++;
							else
								break;
						}
						nendWord = nstartWord;
						while(nendWord< len-1)
						{
							c = inSt.charAt(nendWord);
							if(c>' ')
								nendWord++;
							else
								break;
							// A word also stops right after a double quote that follows it, so a
							// closing quote is kept in the word and the quote test below can
							// match.
							if(inSt.charAt(nendWord) == '"')
							{
								nendWord++;
								break;
							}
						}						
						word = inSt.substring(nstartWord,nendWord);
						if(word.length()>=2)
						{
							if(word.charAt(0) == '"' && word.charAt(word.length() - 1) == '"')
							{
								nQuotedWord++;
								if(nQuotedWord>1)
								{
									break;
								}
								else
								{
									lastPos = nendWord;
									if(lastPos >= inSt.length())
										break;
								}
							}
							else if(word.length() == 2 && word.charAt(0) == '\\' && word.charAt(1) >= 'a' && word.charAt(1) <= 'z')
							{
								lastPos = nendWord;
								if(lastPos >= inSt.length())
									break;
							}								
							else
								break;
						}
						else
							break;
					}
					while(true);
					st = st + inSt.substring(0, pos);
					inSt = inSt.substring(lastPos);						
				}
			}
		}
		while(prefix != null);

		st = st+inSt;
		return(st);
	}
	
	/**
	 * Renders text as escaped HTML. The five extra newlines leave blank space below the last line
	 * of the page.
	 */
	void setWebViewContent(String content)
	{
		String copyText = content + "\n\n\n\n\n";
		// "&" must be escaped first; otherwise the "&lt;", "&gt;" and "&nbsp;" entities added
		// later would have their ampersands escaped again.
		copyText = copyText.replaceAll("&", "&amp;");
		copyText = copyText.replaceAll("<", "&lt;");
		copyText = copyText.replaceAll(">", "&gt;");
		copyText = copyText.replaceAll("\n", "<br>");
		copyText = copyText.replaceAll("\t", "&nbsp;&nbsp;&nbsp;");
        final String mimeType = "text/html";
        final String encoding = "UTF-8";
        final String htmlText = "<html><body><p align=\"left\">" + copyText + "</p> </body></html>";
        WebView webView1 = findViewById(R.id.webView1);
        webView1.loadDataWithBaseURL("about:blank", htmlText, mimeType, encoding, "about:blank");
            	
    }

	/**
	 * Reads the file with the platform default charset and normalises every line ending to "\n".
	 * The shared fields change only when the whole read succeeds, so a failure leaves them as
	 * OpenFile reset them.
	 */
	boolean OpenTxt(String path)
	{
		String text;
    	try
    	{
    	   FileInputStream fi =new FileInputStream(path);
    	   BufferedReader reader = new BufferedReader(new InputStreamReader(fi));
    	   text = "";
    	   String tmp;
    	   do
    	   {
    		   tmp = reader.readLine();
    		   if(tmp != null)
    		   {
     			   text = text + tmp + "\n";
    		   }
    	   }
    	   while(tmp != null);
    	   reader.close();
    	   fi.close();
    	}
    	catch(Exception e)
    	{
    		traceException(e);
    		return(false);
    	}
    	curFile = path;
        content = text;
        setWebViewContent(content);
    	return(true);
	}

	/**
	 * Converts a .doc file with the native docConvert into tmpTxt, then reads that output back as
	 * UTF-16LE. The result is tidied line by line and stripped of field codes with
	 * removeHyperText.
	 */
	boolean OpenDoc(String path)
	{
    	String tmpPath;
    	File f;
    	String sdcardDirectory;
    	sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    	tmpPath = sdcardDirectory + tmpDir;
    	f = new File(tmpPath);
    	if(!f.exists())
    	{
    		if(!f.mkdirs())
    			return(false);
    	}
		// A path taken from a URI may still contain encoded spaces; "%20" is decoded only when the
		// path as given does not exist.
		if(!new File(path).exists())
		{
			path = path.replaceAll("%20", " ");
		}
		// A return value of 0 is treated as failure, which clears the shared fields and the view.
		// On any other value curFile is set before the output is read, so it stays set even if
		// reading then throws.
		if(docConvert(path, tmpPath + tmpTxt) == 0)
	    {
			curFile = null;
			content = "";
	        setWebViewContent(content);
	        
			return(false);
	    }
		curFile = path;
		try
    	{
			String text;
			String tmp;
			FileInputStream fi =new FileInputStream(tmpPath + tmpTxt);
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(fi, "UTF-16LE"));
    	   	text = "";
    	   	do
    	   	{
    		   tmp = reader.readLine();
    		   if(tmp != null)
    		   {
    			   int i = 0;
    			   int nLen = tmp.length();
	    		   		if(nLen>1)
	    		   		{
	    		   			// Collapses a run of leading tabs and spaces into a single tab, so
	    		   			// "\t\t  Item" becomes "\tItem". Lines of one character or less are
	    		   			// left as they are.
	    		   			if(tmp.charAt(0) == '\t')
	    		   			{
	    		   				for(i=0;i<nLen - 1;i++)
	    		   				{
	    		   					char c = tmp.charAt(i);
	    		   					if(c != '\t' && c != ' ')
	    		   						break;
	    		   				}
	    		   				tmp = '\t' + tmp.substring(i);
	    		   			}
	    		   		}
	    		   	// Each source line is followed by a blank line, which separates paragraphs in
	    		   	// the view and in saved files.
	    		   	text = text + tmp + "\n\n";
    		   	}
	    	   }
	    	   while(tmp != null);
	    	   reader.close();
	    	   fi.close();
	    	   content = removeHyperText(text);
	    	   setWebViewContent(content);
    	}
    	catch(Exception e)
    	{
    		traceException(e);
    		return(false);
    	}	
		return(true);
	}

	/**
	 * Works like OpenDoc but uses docXConvert. It reads the output with the default charset and
	 * does not pass the text through removeHyperText.
	 */
	boolean OpenDocx(String path)
	{
		String text;
		String tmpPath;
		File f;
		String sdcardDirectory;
		sdcardDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		tmpPath = sdcardDirectory + tmpDir;
		f = new File(tmpPath);
		if(!f.exists())
		{
			if(!f.mkdirs())
				return(false);
		}
		if(!new File(path).exists())
		{
			path = path.replaceAll("%20", " ");
		}
		if(docXConvert(path, tmpPath + tmpTxt) == 0)
		{
        	curFile = null;
        	content = "";
            setWebViewContent(content);
            return(false);
        }
		curFile = path;
		try
    	{
			FileInputStream fi =new FileInputStream(tmpPath + tmpTxt);
    		BufferedReader reader = new BufferedReader(new InputStreamReader(fi));
    	   	text = "";
    	   	do
    	   	{
    	   		String tmp = reader.readLine();
    	   		if(tmp != null)
    	   		{
    	   			int i = 0;
    	   			int nLen = tmp.length();
    	   			if(nLen>1)
    	   			{
    	   				if(tmp.charAt(0) == '\t')
    	   				{
    	   					for(i=0;i<nLen-1;i++)
    	   					{
    	   						char c = tmp.charAt(i);
    	   						if(c != '\t' && c != ' ')
    	   							break;
    	   					}
    	   					tmp = '\t' + tmp.substring(i);
    	   				}
    	   			}
    	   			text = text + tmp + "\n\n";
    	   		}
    	   		else
    	   			break;
    	   	}
    	   	while(true);
    	   	reader.close();
    	   	fi.close();
    	   	content = text;
            setWebViewContent(content);
    	}
    	catch(Exception e)
    	{
    		traceException(e);
    		return(false);
    	}
		return(true);
	}

	
	/**
	 * Chooses a reader from the path's suffix, ignoring case. The suffix checks do not overlap:
	 * ".doc" and ".docx" differ in their last four characters, and "tmp.dat" is only checked after
	 * all three extensions fail.
	 */
	boolean OpenFile(String path)
	{
		boolean extTxt = false;
    	boolean extDoc = false;
    	boolean extDocx = false;
    	boolean isTmp = false;
    	
    	if(path.length()>=4)
    	{
    		if(path.substring(path.length()-4, path.length()).toLowerCase().equals(".doc"))
    		{
    			extDoc = true;
    		}
    		else if(path.substring(path.length()-4, path.length()).toLowerCase().equals(".txt"))
    		{
    			extTxt = true;
    		}
    	}
    	if(path.length()>=5)
    	{
    		if(path.substring(path.length()-5, path.length()).toLowerCase().equals(".docx"))
    		{
    			extDocx = true;
    		}
    	}
    	if(path.length()>=7)
    	{
    		if(path.substring(path.length()-7, path.length()).toLowerCase().equals("tmp.dat"))
    		{
    			isTmp = true;
    		}
    	}
    	
    	
    	// Clears the previous document before trying the new one, so a failed open leaves an empty
    	// view and curFile set to null.
    	curFile = null;
    	content = "";
        setWebViewContent(content);
    	boolean res = true;
    	
    	if(extTxt)
    	{
    		if(!OpenTxt(path))
    		{
    			MsgBox("Fail to read document.");
    			res = false;
    		}
    	}
    	else if(extDoc)
    	{
    		if(!OpenDoc(path))
    		{
    			MsgBox("Fail to read document.");
    			res = false;
    		}
    	}
    	else if(extDocx)
    	{
    		if(!OpenDocx(path))
    		{
    			MsgBox("Fail to read document.");
    			res = false;
    		}
    	}
    	else if(isTmp)
    	{
        	// A copied content stream is tried as .doc, then .docx, then plain text, and the first
        	// reader that succeeds wins. Each failing reader may show its own exception dialog
        	// before the next one is tried.
        	if(!OpenDoc(path) && !OpenDocx(path) && !OpenTxt(path))
    		{
    			MsgBox("Fail to read document.");
    			res = false;
    		}
    	}
    	else
    	{
    		MsgBox("Unsupported file format.");
    		res = false;
    	}
    	return(res);
	}
	
	/**
	 * Returns the path actually written, or null on failure. A ".txt" extension is added when the
	 * file name has none, so "/x/out" is saved as "/x/out.txt".
	 */
	String SaveToFile(String outPath)
	{
		String s = null;
		if(outPath != null)
		{
			String fn = outPath;
			String ext = "";
			int slashPos = outPath.lastIndexOf('/');
			if(slashPos >= 0 && slashPos < outPath.length()-1)
				fn = outPath.substring(slashPos+1);
			int dotPos = fn.lastIndexOf('.');
			if(dotPos >= 0 && dotPos < fn.length()-1)
				ext = fn.substring(dotPos+1);
			if(ext.isEmpty())
			{
				outPath = outPath + ".txt";
			}
											
			FileOutputStream fo = null;
			try
			{
				fo = new FileOutputStream(outPath);
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fo));
				if(content != null)
					writer.write(content);
				writer.close();
				fo.close();
			}
			catch(Exception e)
			{
				traceException(e);
				if(fo != null)
				{
					try
					{
						fo.close();
					}
					catch(Exception exp)
					{
						traceException(exp);
					}
				}
				return(s);
			}
			// Asks the media scanner to index the new file so other apps can find it.
			MediaScannerConnection.scanFile(this, new String[]{outPath}, null, null);
			s = outPath;
		}
		return(s);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both choosers return the chosen path in the "GetFullPath" extra. A save is attempted
		// only when that path is non-empty.
		if(requestCode == OPEN_ACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				String path = data.getStringExtra("GetFullPath");
				OpenFile(path);
			}
		}
		else if(requestCode == SAVE_AS_ACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				String fullPath = data.getStringExtra("GetFullPath");
				if(fullPath != null && !fullPath.isEmpty())
				{
					String modifiedPath = SaveToFile(fullPath);
					if(modifiedPath != null)
					{
						MsgBox("Text file saved as \"" + modifiedPath + "\"");
					}
					else
						MsgBox("Fail to save text file");									
				}
			}
			
		}
	}

	public void OnClickEventHandler(View v)
	{
		// Matches the clicked view by identity against the four toolbar buttons.
		if (v == findViewById(R.id.imageButton1)) 
		{
			OnOpen();
		}
		else if(v == findViewById(R.id.imageButton2))
		{
			OnSave();
		}
		else if(v == findViewById(R.id.imageButton3))
		{
			OnSendMail();
		}
		else if(v == findViewById(R.id.imageButton4))
		{
			OnShare();
		}

	}
	
	/**
	 * Shows an information dialog. The OK handler is empty, because the dialog closes itself when
	 * a button is pressed.
	 */
	void MsgBox(String msg)
	{
	    AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
	    dlgAlert.setMessage(msg);
	    dlgAlert.setTitle("Information");
	    dlgAlert.setPositiveButton("OK",
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

	        }
	    });
	    dlgAlert.setCancelable(true);
	    dlgAlert.create().show();
	}
	     
	/**
	 * Prints the stack trace and also shows the exception message in a dialog.
	 */
	void traceException(Exception e)
	{
	    e.printStackTrace();
	    MsgBox(e.getMessage());
	}

	    /* Native methods implemented by the 'WordToText' native library,
	     * which is packaged with this application.
	     */
	private static native String  getHelloString();
	/**
	 * Each converter takes a source path and writes plain text to dstPath; the callers treat a
	 * return value of 0 as failure.
	 */
	private static native int docConvert(String srcPath,String dstPath);
	private static native int docXConvert(String srcPath,String dstPath);	    

	static {
	        // Runs when the class is initialised, so the native methods are bound before any
	        // converter is called.
	        System.loadLibrary("WordToText");
	}
}
