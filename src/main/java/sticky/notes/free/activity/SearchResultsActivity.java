/*
 * When the launching intent carries data, parses its data string as an integer note id and opens
 * NoteViewActivity with it as "id"; either way this activity finishes without showing anything.
 */
package sticky.notes.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SearchResultsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		if (getIntent().getData() != null) {
			int id = Integer.valueOf(getIntent().getDataString());			
			Intent i = new Intent(this, NoteViewActivity.class);
			i.putExtra("id", id);
			startActivity(i);
		}

		super.onCreate(savedInstanceState);
		finish();
	}

}
