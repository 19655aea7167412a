/*
 * Turns the browser into a save dialog: the save row is shown, tapping a file only fills the name
 * box, and Save returns the current folder plus the name, or "" for an empty name.
 */
package vn.garrevel.WordToText;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.File;

public class FileSaveAsChooser extends FileOpenChooser {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.saveRow).setVisibility(View.VISIBLE);
	}

	@Override
	void OnFile(File f)
	{
		((EditText) findViewById(R.id.name)).setText(f.getName());
	}

	public void OnSaveClick(View v)
	{
		String name = ((EditText) findViewById(R.id.name)).getText().toString();
		Finish(name.isEmpty() ? "" : curDir.getAbsolutePath() + "/" + name);
	}
}
