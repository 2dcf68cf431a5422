/*
 * Read-only ContentProvider over the shared NoteDatabase: query maps a "folders" or "notes" path
 * to a plain query on the table of that name. It passes the caller's projection, selection,
 * arguments and sort order through unchanged.
 */
package sticky.notes.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StickyProvider extends ContentProvider {

	private NoteDatabase noteStore;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		noteStore = NoteDatabase.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		Cursor result = null;
		// The matcher is built on every call with code 1 for folders and 2 for notes, and any
		// other path falls to default, so query returns a null Cursor.
		UriMatcher uriMatcher = new UriMatcher(1) ;
		uriMatcher.addURI("com.gs.stickit.stickyprovider", "folders", 1);
		uriMatcher.addURI("com.gs.stickit.stickyprovider", "notes", 2) ;
		SQLiteDatabase database = noteStore.getReadableDatabase();
		switch (uriMatcher.match(uri)) {
		
			case 1 :
				result = database.query("folders", projection, selection, selectionArgs, null, null, sortOrder) ;
				break ;
				
			case 2 :
				result = database.query("notes", projection, selection, selectionArgs, null, null, sortOrder) ;
				break ;
			
			default :
				break ;
		}
				
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
