/*
 * Serves search suggestions for notes. query lowercases the last path segment and stores it in
 * lastQuery, then buildSuggestions runs NoteDatabase.search on it and returns one MatrixCursor row
 * per match. Each row carries the note text, a color icon URI, the action com.gs.VIEW_CARD and the
 * note id as intent data. insert, update and delete change nothing and return 0 or null.
 */
package sticky.notes.free;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class SearchProvider extends ContentProvider {

	MatrixCursor lastCursor;
	
	
	/**
	 * Builds one row per match. _id is the row position and the intent data is the note id. The
	 * shortcut id SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT keeps rows from being saved as shortcuts.
	 */
	public MatrixCursor buildSuggestions() {
		
		String query = lastQuery;
		ArrayList<NoteItem> items = NoteDatabase.getInstance(getContext()).search(query);
		MatrixCursor cursor = new MatrixCursor(new String[] { 
				"_id", 
				SearchManager.SUGGEST_COLUMN_TEXT_1, 
				SearchManager.SUGGEST_COLUMN_ICON_1, 
				SearchManager.SUGGEST_COLUMN_INTENT_ACTION, 
				SearchManager.SUGGEST_COLUMN_INTENT_DATA, 
				SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
				SearchManager.SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING},
				items.size());
		
		String app_package = getContext().getApplicationContext().getPackageName();
		for(int i=0;i<items.size(); i++) {
			NoteItem item = items.get(i);
			
			int icon = R.drawable.post_note_1;
			// colorId 0, or any value outside 1 to 7, gives the first icon.
			if(item.colorId==0)
				icon = R.drawable.post_note_1;
			else if(item.colorId==1)
				icon = R.drawable.post_note_2;
			else if(item.colorId==2)
				icon = R.drawable.post_note_3;
			else if(item.colorId==3)
				icon = R.drawable.post_note_4;
			else if(item.colorId==4)
				icon = R.drawable.post_note_5;
			else if(item.colorId==5)
				icon = R.drawable.post_note_6;
			else if(item.colorId==6)
				icon = R.drawable.post_note_7;
			else if(item.colorId==7)
				icon = R.drawable.post_note_8;
			
			// Builds an android.resource URI from the package name and the numeric drawable id.
			Uri icon_uri = Uri.parse("android.resource://"+app_package+"/"+icon);
			
			cursor.addRow(new Object[] {i, item.content, icon_uri, "com.gs.VIEW_CARD", item.id, SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT, true});
		}
		Log.d("SearchProvider", "total count: "+cursor.getCount());

		lastCursor = cursor;
		return cursor;
	}
	/**
	 * Shared by query and buildSuggestions; it starts as "" until the first query arrives.
	 */
	String lastQuery="";
	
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
		Log.d("SearchProvider", "--------> onCreate....");
		return true;
	}

	// Synchronized, so concurrent queries don't read each other's text from lastQuery.
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// For example, a last segment of "Milk" is searched as "milk".
		String query = uri.getLastPathSegment().toLowerCase();
		lastQuery = query;
		Log.d("SearchProvider", "---->query: " + query);
		return buildSuggestions();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
