/*
 * Lets the user browse external storage as a list and hands back the absolute path of a tapped
 * file. onCreate binds the shared names list to the adapter and shows the storage root. ShowDir
 * refills names for a folder and refreshes the adapter. onListItemClick maps a position back to a
 * File through curDir and names, entering folders and passing files to OnFile, which subclasses
 * may override. Finish returns the path in the "GetFullPath" extra with RESULT_OK and closes.
 */
package vn.garrevel.WordToText;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileOpenChooser extends ListActivity {

	File curDir;
	ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		ShowDir(Environment.getExternalStorageDirectory());
	}

	// Lists the folders (ending in "/") and files of dir, after ".." when it has a parent
	void ShowDir(File dir)
	{
		curDir = dir;
		((TextView) findViewById(R.id.path)).setText(dir.getAbsolutePath());
		names.clear();
		if(dir.getParentFile() != null)
			names.add("..");
		File[] files = dir.listFiles();
		if(files != null)
		{
			Arrays.sort(files);
			for(File f : files)
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String name = names.get(position);
		// ".." goes to curDir's parent rather than a child of that name; a folder entry keeps its
		// trailing "/", which java.io.File drops when it normalizes the path.
		File f = name.equals("..") ? curDir.getParentFile() : new File(curDir, name);
		if(f.isDirectory())
			ShowDir(f);
		else
			OnFile(f);
	}

	void OnFile(File f)
	{
		Finish(f.getAbsolutePath());
	}

	void Finish(String fullPath)
	{
		Intent data = new Intent();
		data.putExtra("GetFullPath", fullPath);
		setResult(RESULT_OK, data);
		finish();
	}
}
