/*
 * Clears the NoteDatabase singleton before each case so getInstance builds a new one, then
 * releases that instance after the case; subclasses use app and db.
 */
package sticky.notes.free;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that start each case on a fresh notes database.
 */
public abstract class FreshNotes {

	Application app = RuntimeEnvironment.getApplication();
	NoteDatabase db;

	@Before
	public void setUp() {
		NoteDatabase.instance = null;
		db = NoteDatabase.getInstance(app);
	}

	@After
	public void tearDown() {
		NoteDatabase.getInstance(app).release();
	}
}
