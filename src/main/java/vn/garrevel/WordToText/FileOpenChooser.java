package vn.garrevel.WordToText;

import android.app.Activity;

public class FileOpenChooser extends Activity {
}
