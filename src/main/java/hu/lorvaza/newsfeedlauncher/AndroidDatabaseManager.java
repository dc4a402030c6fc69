/*
 * Starts as a plain activity: onCreate runs only the base setup and adds no views or state.
 */
package hu.lorvaza.newsfeedlauncher;

import android.app.Activity;
import android.os.Bundle;

public class AndroidDatabaseManager extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
