/*
 * Checks the app's two content queries: search suggestions, found the way the system search UI
 * finds them, and the notes provider's paths. A suggestion row carries text, an icon, and the
 * action and data that SearchResultsActivity turns into opening the note.
 */
package sticky.notes.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sticky.notes.free.activity.NoteViewActivity;
import sticky.notes.free.activity.SearchResultsActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends FreshNotes {

	ContentResolver resolver = app.getContentResolver();

	NoteItem note(String text, int color) {
		NoteItem n = new NoteItem();
		n.id = 0;
		n.content = text;
		n.colorId = color;
		db.addNote(n);
		return n;
	}

	@Test
	public void suggestionOpensTheNote() throws Exception {
		NoteItem milk = note("Buy Milk today", 2);
		note("call bob", 0);
		// the search UI reads the searchable activity's searchable.xml and asks its authority
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, SearchResultsActivity.class), PackageManager.GET_META_DATA);
		XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.searchable"));
		while (xml.next() != XmlResourceParser.START_TAG);
		// The root element of the searchable file holds the suggestion authority.
		String authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "searchSuggestAuthority");
		// "MILK" matches "Buy Milk today" regardless of case, while "call bob" does not match.
		Cursor c = resolver.query(Uri.parse("content://" + authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/MILK"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Buy Milk today", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The icon URI ends with the note's drawable id, one past colour 2.
		assertTrue(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)).endsWith("/" + R.drawable.post_note_3));
		// as the search UI sends it, to the searchable activity
		Intent pick = new Intent(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
		pick.setData(Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, pick).create().get();
		Intent open = shadowOf(results).getNextStartedActivity();
		assertEquals(NoteViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals((int) milk.id, open.getIntExtra("id", -1));
		// The results screen opens the picked note by id and closes without showing itself.
		assertTrue(results.isFinishing());
	}

	@Test
	public void stickyProviderAnswersNotesAndFolders() {
		note("a note", 0);
		String base = "content://com.gs.stickit.stickyprovider/";
		Cursor notes = resolver.query(Uri.parse(base + "notes"), new String[] { "content" }, null, null, null);
		assertTrue(notes.moveToFirst());
		assertEquals("a note", notes.getString(0));
		// The notes path answers with the requested column, folders answer with an empty cursor,
		// and any other path gives null.
		assertEquals(0, resolver.query(Uri.parse(base + "folders"), null, null, null, null).getCount());
		assertNull(resolver.query(Uri.parse(base + "other"), null, null, null, null));
	}
}
