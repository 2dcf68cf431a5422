package sticky.notes.free;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import sticky.notes.free.activity.NoteViewActivity;
import sticky.notes.free.activity.SettingsActivity;
import sticky.notes.free.activity.WebViewActivity;

/**
 * The launcher: the terms at first start, then every note as a tile.
 */
public class NoteItActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	public static boolean analyticsEnabled;

	/* Tile backgrounds for colorId 0..7, as SearchProvider maps them */
	static final int[] POST_NOTES = { R.drawable.post_note_1, R.drawable.post_note_2, R.drawable.post_note_3,
		R.drawable.post_note_4, R.drawable.post_note_5, R.drawable.post_note_6, R.drawable.post_note_7,
		R.drawable.post_note_8 };

	private static final int MENU_NEW = 1, MENU_SEARCH = 2, MENU_SORT = 3, MENU_THEME = 4, MENU_SETTINGS = 5;

	NoteDatabase noteStore;
	BaseAdapter adapter;
	SharedPreferences prefs;

	/* Redraws the tiles whenever NoteDatabase reports a change */
	private BroadcastReceiver notesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			adapter.notifyDataSetChanged();
		}
	};

	/* Sent after a restore or when the terms are refused: the next start reads the database afresh */
	private BroadcastReceiver quitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			noteStore.close();
			noteStore.release();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		setTheme(AppUtils.themeResource(prefs.getInt("theme", 4)));
		super.onCreate(savedInstanceState);

		if (!WebViewActivity.isTosAccepted(this)) {
			Intent tos = new Intent(this, WebViewActivity.class);
			tos.putExtra("url", "file:///android_asset/tos_sticky.html");
			tos.putExtra("title", getString(R.string.tos_title));
			tos.putExtra("tos", true);
			tos.putExtra("fromlaunch", true);
			startActivity(tos);
			finish();
			return;
		}

		noteStore = NoteDatabase.getInstance(this);
		noteStore.loadIfEmpty();

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new BaseAdapter() {
			public int getCount() {
				return noteStore.notes == null ? 0 : noteStore.notes.size();
			}

			public Object getItem(int position) {
				return noteStore.notes.get(position);
			}

			public long getItemId(int position) {
				return noteStore.notes.get(position).id;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				NoteIconView tile = (NoteIconView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.note_icon, parent, false));
				NoteItem note = noteStore.notes.get(position);
				tile.setText(note.content);
				tile.setBackgroundResource(note.colorId >= 0 && note.colorId < POST_NOTES.length
						? POST_NOTES[note.colorId] : POST_NOTES[0]);
				tile.reminderIndicator.setVisibility(note.reminderEnabled == 1 ? View.VISIBLE : View.INVISIBLE);
				return tile;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		setContentView(grid);

		IntentFilter filter = new IntentFilter("sticky.notes.free.note.NOTES_LOADED");
		filter.addAction("sticky.notes.free.note.NOTES_ADDED");
		filter.addAction("sticky.notes.free.note.NOTES_DELETED");
		registerReceiver(notesReceiver, filter);
		registerReceiver(quitReceiver, new IntentFilter("com.gs.stickit.QUIT"));
	}

	@Override
	protected void onDestroy() {
		if (noteStore != null) {
			unregisterReceiver(notesReceiver);
			unregisterReceiver(quitReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NoteViewActivity.class);
		intent.putExtra("id", (int) id);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NEW, 0, R.string.new_note);
		menu.add(0, MENU_SEARCH, 0, R.string.search);
		menu.add(0, MENU_SORT, 0, R.string.sort);
		menu.add(0, MENU_THEME, 0, R.string.theme);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEW:
			startActivity(new Intent(this, NoteViewActivity.class));
			return true;
		case MENU_SEARCH:
			onSearchRequested();
			return true;
		case MENU_SORT:
			new AlertDialog.Builder(this).setTitle(R.string.sort).setSingleChoiceItems(R.array.sort_options,
					prefs.getInt("sort_option", 1), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putInt("sort_option", which).commit();
							noteStore.sortNotes();
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}).show();
			return true;
		case MENU_THEME:
			new AlertDialog.Builder(this).setTitle(R.string.theme).setSingleChoiceItems(R.array.themes,
					prefs.getInt("theme", 4), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							prefs.edit().putInt("theme", which).commit();
							dialog.dismiss();
							startActivity(new Intent(NoteItActivity.this, ThemeChangeIndicator.class));
							recreate();
						}
					}).show();
			return true;
		case MENU_SETTINGS:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
