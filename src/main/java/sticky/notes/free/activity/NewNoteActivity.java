package sticky.notes.free.activity;

/**
 * The note screen started on a new note: the widgets' add button opens it with no "id".
 */
public class NewNoteActivity extends NoteViewActivity {
}
