package vn.garrevel.WordToText;

import android.app.Activity;

public class FileSaveAsChooser extends Activity {
}
