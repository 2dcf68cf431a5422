package sticky.notes.free.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import sticky.notes.free.AppUtils;
import sticky.notes.free.FontAdapter;
import sticky.notes.free.FontConfig;
import sticky.notes.free.FontSizeSelectionActivity;
import sticky.notes.free.NoteDatabase;
import sticky.notes.free.NoteItem;
import sticky.notes.free.R;
import sticky.notes.free.StickyView;
import sticky.notes.free.SwipeIndicator;

/**
 * Shows the note named by the "id" extra in a StickyView and acts on its messages. Without an id
 * the view starts empty and typing creates the note.
 */
public class NoteViewActivity extends AppCompatActivity {

	private static final int REMINDER_REQUEST = 1;

	NoteDatabase noteStore;
	StickyView stickyView;
	SharedPreferences prefs;
	TextToSpeech tts;
	GestureDetector swipeDetector;

	/* Note being shown, null until one is typed on a new note */
	NoteItem note;
	boolean changed;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = stickyView.content.getText().toString();
			if (note == null && msg.what != 7)
				return;
			switch (msg.what) {
			case 1:
				note.content = (String) msg.obj;
				changed = true;
				break;
			case 2:
				note.content = (String) msg.obj;
				store();
				showNote(note);
				break;
			case 3:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
				Toast.makeText(NoteViewActivity.this, R.string.copied, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(share, getString(R.string.share_using)));
				break;
			case 5:
				Intent reminder = new Intent(NoteViewActivity.this, ReminderActivity.class);
				reminder.putExtra("reminder", note.reminderTime);
				reminder.putExtra("reminderenabled", note.reminderEnabled.intValue());
				startActivityForResult(reminder, REMINDER_REQUEST);
				break;
			case 6:
				chooseColor();
				break;
			case 7:
				if (note != null) {
					note.content = (String) msg.obj;
					changed = true;
				} else {
					addNote((String) msg.obj);
				}
				break;
			case 8:
				showMoreMenu();
				break;
			case 9:
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "note");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		setTheme(AppUtils.themeResource(prefs.getInt("theme", 4)));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_view);
		stickyView = (StickyView) findViewById(R.id.sticky_view);
		stickyView.setHandler(handler);

		noteStore = NoteDatabase.getInstance(this);
		noteStore.loadIfEmpty();
		int id = getIntent().getIntExtra("id", -1);
		for (NoteItem item : noteStore.notes) {
			if (item.id == id)
				showNote(item);
		}

		if (getIntent().getBooleanExtra("reminder", false))
			sendBroadcast(new Intent("com.gs.stickit.REMINDER_STOP"));

		tts = new TextToSpeech(this, null);
		swipeDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (note == null || Math.abs(velocityX) < Math.abs(velocityY))
					return false;
				int index = noteStore.notes.indexOf(note) + (velocityX < 0 ? 1 : -1);
				if (index >= 0 && index < noteStore.notes.size()) {
					saveChanges();
					showNote(noteStore.notes.get(index));
				}
				return true;
			}
		});

		if (!prefs.getBoolean("swipe_info_shown", false)) {
			prefs.edit().putBoolean("swipe_info_shown", true).commit();
			startActivity(new Intent(this, SwipeIndicator.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyFont();
	}

	/* The note text takes the stored font style and size */
	void applyFont() {
		String font = FontConfig.fontFiles[prefs.getInt("fontstyle", 0)];
		stickyView.content.setTypeface(font == null ? null : Typeface.createFromAsset(getAssets(), font));
		stickyView.content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, prefs.getInt("fontsizevalue", 18));
	}

	@Override
	protected void onPause() {
		saveChanges();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tts.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		swipeDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	void showNote(NoteItem item) {
		note = item;
		stickyView.setNote(item, noteStore.notes.indexOf(item), noteStore.notes.size());
	}

	/* Stores the note and redraws the placed widgets */
	void store() {
		noteStore.updateNote(note);
		changed = false;
		sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
	}

	void saveChanges() {
		if (changed)
			store();
	}

	void addNote(String text) {
		NoteItem item = new NoteItem();
		item.id = 0;
		item.content = text;
		item.colorId = 0;
		noteStore.addNote(item);
		int appWidgetId = getIntent().getIntExtra("appwidgetid", -1);
		if (appWidgetId != -1)
			getSharedPreferences("widget_mappings", Context.MODE_PRIVATE).edit().putInt("" + appWidgetId, item.id).commit();
		showNote(item);
		sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
	}

	void chooseColor() {
		new AlertDialog.Builder(this).setTitle(R.string.color).setSingleChoiceItems(R.array.colors, note.colorId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stickyView.setColor(which);
						store();
						dialog.dismiss();
					}
				}).show();
	}

	void showMoreMenu() {
		new AlertDialog.Builder(this).setItems(R.array.more_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent export = new Intent(NoteViewActivity.this, ExportStickyToImageActivity.class);
					export.putExtra("data", note.content);
					export.putExtra("colorid", note.colorId.intValue());
					startActivity(export);
					break;
				case 1:
					chooseFont();
					break;
				case 2:
					startActivity(new Intent(NoteViewActivity.this, FontSizeSelectionActivity.class));
					break;
				case 3:
					int index = noteStore.notes.indexOf(note);
					noteStore.deleteNote(note);
					sendBroadcast(new Intent("com.gs.stickit.RELOAD_ALL_NOTES"));
					changed = false;
					if (noteStore.notes.isEmpty())
						finish();
					else
						showNote(noteStore.notes.get(Math.min(index, noteStore.notes.size() - 1)));
					break;
				}
			}
		}).show();
	}

	void chooseFont() {
		new AlertDialog.Builder(this).setTitle(R.string.font_style).setSingleChoiceItems(new FontAdapter(this),
				prefs.getInt("fontstyle", 0), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt("fontstyle", which).commit();
						dialog.dismiss();
						applyFont();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REMINDER_REQUEST && resultCode == Activity.RESULT_OK) {
			note.reminderTime = data.getLongExtra("reminder", -1);
			note.reminderEnabled = data.getIntExtra("reminderenabled", 0);
			store();
			noteStore.scheduleReminders(this);
			stickyView.setAlarmIndicator(note.reminderEnabled == 1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
