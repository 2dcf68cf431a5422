/*
 * Drives the home-screen widgets: each widget shows one note, and the choice is kept by mapping
 * the widget ID to a note ID in the "widget_mappings" preferences. onUpdate and the reload
 * broadcast refresh every given widget, while the previous/next broadcasts step one widget through
 * the note list. Both paths get the shared NoteDatabase on a new thread, call loadIfEmpty and then
 * updateWidget, which resolves the note, saves the mapping and pushes a RemoteViews. onDeleted
 * drops the mappings of removed widgets.
 */
package sticky.notes.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import sticky.notes.free.activity.NewNoteActivity;
import sticky.notes.free.activity.NoteViewActivity;

public class StickyWidgetProvider extends AppWidgetProvider {


	/**
	 * Divides by scaledDensity, so 36 px at a scaledDensity of 2.0 gives 18 sp.
	 */
	public static float pixelsToSp(Context context, Float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px/scaledDensity;
	}


	// Update all widgets with last used note
	private void updateWidgets(final Context context, final int[] appWidgetIds) {

		// One new thread per call runs loadIfEmpty once and then redraws every widget at its
		// stored note, with no stepping.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				NoteDatabase noteStore = NoteDatabase.getInstance(context) ;
				noteStore.loadIfEmpty() ;
				
				for	( int i = 0 ; i < appWidgetIds.length ; i++ ) {

					updateWidget(context, noteStore, appWidgetIds[i], false, false);
				}
			}
		});

		t.start();

	}

	/**
	 * Resolves which note to show from the stored mapping, applies any one-step move, saves the
	 * resulting note ID and then builds and pushes the widget layout. Must run off the main
	 * thread, as both callers do, because it reads the note list and commits preferences
	 * synchronously.
	 */
	public void updateWidget(Context context, NoteDatabase noteStore, int appWidgetId, boolean showPrev, boolean showNext) {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		/** Retrieve current note ID and widget offset */
		SharedPreferences prefs = context.getSharedPreferences("widget_mappings", Context.MODE_PRIVATE) ;
		// A widget with no mapping yet reads -1; when no note has the stored id the loop never
		// matches, so the first note is shown as "1 / n".
		int currentNoteId = prefs.getInt(""+appWidgetId, -1) ;

		/* Check if there are any notes */
		if ( noteStore.notes.size() > 0 ) {

			/* Set to first note by default */
			NoteItem note = noteStore.notes.get(0) ;
			int curNoteNum = 0 ;

			// Find the note shown in the widget and check if we are showing next or previous
			for ( int i = 0 ; i < noteStore.notes.size() ;i++ ) {

				if ( noteStore.notes.get(i).id != currentNoteId )
					continue ;

				note = noteStore.notes.get(i) ;

				/** Cycle to previous note */
				if ( showPrev ) {

					// Stepping back from the first note returns early, leaving both the widget and
					// its saved mapping unchanged.
					if ( i > 0 ) {
						note = noteStore.notes.get(i-1) ;
						curNoteNum = i-1 ;
					}
					else 
						return ;
				}

				// Cycle to next note
				else if ( showNext ) {

					// Likewise, with 3 notes and the shown note at index 2, next returns early and
					// nothing changes.
					if ( i < noteStore.notes.size()-1 ) {
						note = noteStore.notes.get(i+1) ;
						curNoteNum = i+1 ;
					}

					else
						return ;
				}

				else {
					curNoteNum = i ;
				}

				break ;
			}

			// Update preferences with newly switched note ID
			SharedPreferences.Editor edit = prefs.edit() ;
			// Saving the ID, not the position, keeps the widget on the same note even if the list
			// is reordered.
			edit.putInt("" + appWidgetId, note.id) ;
			edit.commit() ;

			/* Update widget with the selected note */
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sticky_widget) ;
			views.setTextViewText(R.id.widget_content, note.content);

			// Retrieve font size from prefs and adjust widget text
			SharedPreferences settings = context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
			// The preferred size, 18 if never set, is applied to a throwaway TextView in dip units
			// only to read back its pixel size.
			int fontSize = settings.getInt("fontsizevalue", 18) ;
			TextView textView = new TextView(context) ;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

			/* getTextSize returns pixels and not SP, so it is converted to SP */
			views.setFloat(R.id.widget_content, "setTextSize", pixelsToSp(context, textView.getTextSize()));

			views.setTextViewText(R.id.widget_number, ""+ (curNoteNum+1) +" / " + noteStore.notes.size());
			Date lastMod = new Date(note.lastModified);
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a, MMM d");

			views.setTextViewText(R.id.widget_modified, formatter.format(lastMod));

			// Attach an on-click listener to the note and append new note
			Intent textIntent = new Intent(context, NoteViewActivity.class);
			// A unique data Uri makes each Intent differ under Intent equality, which ignores
			// extras, so getActivity with request code 0 does not reuse an earlier PendingIntent
			// carrying another note's id. The parts are joined as text, not added: time 1000 and
			// widget 7 end in "10007".
			Uri url = Uri.parse("http://www.f.com/" + System.currentTimeMillis()+appWidgetId);
			textIntent.setData(url) ;
			textIntent.putExtra("appwidgetid", appWidgetId);
			textIntent.putExtra("id", note.id.intValue());
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, textIntent, 0);

			/** New note activity */
			Intent newNoteIntent = new Intent(context, NewNoteActivity.class);
			newNoteIntent.putExtra("appwidgetid", appWidgetId);
			// The multiplication runs before the concatenation, so widget 7 appends "21" after the
			// time, keeping this Uri apart from the note-view one.
			Uri url2 = Uri.parse("http://www.g.com/" + System.currentTimeMillis()+appWidgetId*3);
			newNoteIntent.setData(url2) ;
			PendingIntent newNotePendingIntent = PendingIntent.getActivity(context, 0, newNoteIntent, 0);

			views.setOnClickPendingIntent(R.id.widget_content, pendingIntent);
			views.setOnClickPendingIntent(R.id.add_note_sticky, newNotePendingIntent);

			// If note has a reminder set, make reminder indicator visible
			if ( note.reminderEnabled == 1 )
				views.setViewVisibility(R.id.reminder_indicator, View.VISIBLE);
			else
				views.setViewVisibility(R.id.reminder_indicator, View.INVISIBLE);

			// Set background image
			if ( note.colorId == 0 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg) ;
			else if ( note.colorId == 1 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_1) ;
			else if ( note.colorId == 2 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_2) ;
			else if ( note.colorId == 3 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_3) ;
			else if ( note.colorId == 4 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_4) ;
			else if ( note.colorId == 5 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_5) ;
			else if ( note.colorId == 6 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_6) ;
			else if ( note.colorId == 7 )
				views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_7) ;

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}

		// Otherwise just show information
		else {

			// With no notes, both the content area and the add button open NoteViewActivity with
			// only the widget ID as an extra, and all labels are blanked.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.sticky_widget);

			// Attach an on-click listener to the note and append note

			/** New note activity */
			Intent newNoteIntent = new Intent(context, NoteViewActivity.class);
			newNoteIntent.putExtra("appwidgetid", appWidgetId);
			Uri url = Uri.parse("http://www.h.com/" + System.currentTimeMillis()+appWidgetId*2);
			newNoteIntent.setData(url) ;

			PendingIntent newNotePendingIntent = PendingIntent.getActivity(context, 0, newNoteIntent, 0);

			views.setOnClickPendingIntent(R.id.add_note_sticky, newNotePendingIntent);
			views.setOnClickPendingIntent(R.id.widget_content, newNotePendingIntent);

			views.setTextViewText(R.id.widget_content, "");
			views.setTextViewText(R.id.widget_number, "");
			views.setTextViewText(R.id.widget_modified, "");
			views.setViewVisibility(R.id.reminder_indicator, View.INVISIBLE);

			appWidgetManager.updateAppWidget(appWidgetId, views);

		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		// Loop through widget IDs and remove from preferences file used for id/noteid mappings
		SharedPreferences prefs = context.getSharedPreferences("widget_mappings", Context.MODE_PRIVATE) ;
		SharedPreferences.Editor edit = prefs.edit() ;
		
		for ( int i = 0 ; i < appWidgetIds.length ; i++ ) {
			
			// Keys are the widget IDs as strings, matching the keys written by updateWidget.
			edit.remove("" + appWidgetIds[i]) ;
			edit.commit();
		}
		

		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		// Previous/next broadcasts carry the target widget in the "widgetid" extra; exactly one of
		// next and prevPressed is true, so updateWidget steps once.
		if ("com.gs.stickit.SHOW_PREV_NOTE".equals(action) || "com.gs.stickit.SHOW_NEXT_NOTE".equals(action)) {
	        final int currentWidgetId = intent.getExtras().getInt("widgetid");
	        
	        final boolean next = ("com.gs.stickit.SHOW_NEXT_NOTE".equals(intent.getAction()));
	        final boolean prevPressed = ("com.gs.stickit.SHOW_PREV_NOTE".equals(intent.getAction()));
	        
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					NoteDatabase noteStore = NoteDatabase.getInstance(context) ;
					noteStore.loadIfEmpty();
					
					updateWidget(context, noteStore, currentWidgetId, prevPressed, next) ;
				}
			});

			t.start();
        }
		
		else if ( "com.gs.stickit.RELOAD_ALL_NOTES".equals(intent.getAction()) ) {
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context) ;
			ComponentName thisWidget = new ComponentName(context, StickyWidgetProvider.class) ;
			// Collects every widget instance of this provider so that all of them are redrawn, not
			// only the IDs a broadcast would supply.
			int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			
			updateWidgets(context, allWidgetIds);
			
		}

		// AppWidgetProvider.onReceive also dispatches the standard widget broadcasts to onUpdate
		// and onDeleted.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		updateWidgets(context, appWidgetIds);

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
