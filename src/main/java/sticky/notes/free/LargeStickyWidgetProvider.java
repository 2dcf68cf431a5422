/*
 * Draws a home-screen widget that shows one note at a time from NoteDatabase, with previous and
 * next buttons, a position counter, the modified time, a reminder indicator and a background
 * matching the note's color. The "widget_mappings" preferences tie each widget id to the id of the
 * note it shows. updateWidget reads that mapping, optionally steps to a neighbour, writes the new
 * id back and pushes RemoteViews. Taps on prev or next send broadcasts back to onReceive with the
 * widget id as an extra. Every redraw runs on a new thread after db.loadIfEmpty().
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

public class LargeStickyWidgetProvider extends AppWidgetProvider {

	/**
	 * Divides pixels by the font-scaled density, so 54 px at a scaledDensity of 3.0 gives 18 sp.
	 */
	public static float pxToSp(Context context, Float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}
	
	/**
	 * Runs on a new thread so the database load stays off the caller's thread; each widget is
	 * redrawn in turn without stepping.
	 */
	private void updateWidgets(final Context context, final int[] widgetIds) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NoteDatabase db = NoteDatabase.getInstance(context);
				db.loadIfEmpty();
				for (int i = 0; i < widgetIds.length; i++) {
					updateWidget(context, db, widgetIds[i], false, false);
				}
			}
		}).start();
	}
	
	/**
	 * Resolves the shown note from the stored mapping. If no note has the stored id, it falls back
	 * to the first note at index 0. With notes [A, B, C] and B stored, shownext picks C at index 2
	 * and the counter reads "3 / 3". A step past either end returns before anything is written, so
	 * the widget and its mapping stay as they were.
	 */
	public void updateWidget(Context context, NoteDatabase db,  int widgetid, boolean showprev, boolean shownext) {
		AppWidgetManager appManager = AppWidgetManager.getInstance(context);
		
		int currentindex=0;
		SharedPreferences widgetMappings = context.getSharedPreferences("widget_mappings", Context.MODE_PRIVATE);
		// -1 is the default for a widget that has never stored a note.
		int lastnoteid=widgetMappings.getInt(""+widgetid, -1);
		
		if(db.notes.size()>0) {
		NoteItem item = db.notes.get(0);
		// find the note shown by this widget and step to its neighbour if requested
		for(int i=0; i<db.notes.size(); i++) {
			if(db.notes.get(i).id!=lastnoteid)
				continue;
			item = db.notes.get(i);
			currentindex=i;
			if(showprev) {
				if(i<=0)
					return;
				item = db.notes.get(i-1);
				currentindex=i-1;
				break;
			}
			else if(shownext) {
				if(i>=db.notes.size()-1)
					return;
				item = db.notes.get(i+1);
				currentindex=i+1;
				break;
			}
			break;
		}
		Intent nextintent=new Intent(context, LargeStickyWidgetProvider.class);
		// The time-and-widget data makes each intent differ under Intent.filterEquals, so
		// PendingIntents with request code 0 from different widgets do not collapse into one.
		nextintent.setData(Uri.parse("http://www.a.com/"+System.currentTimeMillis()+widgetid));
		nextintent.setAction("com.gs.stickit.SHOW_NEXT_NOTE");
		Intent previntent=new Intent(context, LargeStickyWidgetProvider.class);
		previntent.setData(Uri.parse("http://www.b.com/"+System.currentTimeMillis()+widgetid));
		previntent.setAction("com.gs.stickit.SHOW_PREV_NOTE");
		
		 // onReceive reads only "appwidgetid" from these extras, so the next step starts from the
		 // mapping written just below.
		 nextintent.putExtra("noteid", item.id );
		 nextintent.putExtra("appwidgetid", widgetid);
		 
		 previntent.putExtra("noteid", item.id );
		 previntent.putExtra("appwidgetid", widgetid);
		 // Storing the note id here is what lets the next tap step from this note; commit() writes
		 // synchronously.
		 SharedPreferences.Editor editor=widgetMappings.edit();
		 editor.putInt(""+widgetid, item.id);
		 editor.commit();
		 
		 RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.large_sticky_widget);
	
		 views.setTextViewText(R.id.widget_content, item.content);
	
		 SharedPreferences sp=context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		 int textsize=sp.getInt("fontsizevalue", 18);
	
		 // A throwaway TextView turns the dip setting into pixels, and pxToSp turns those pixels
		 // into sp for RemoteViews. For example, 18 dip at density 3 gives 54 px, which is 18 sp
		 // when scaledDensity is also 3. This keeps the size tied to screen density rather than
		 // the system font scale.
		 TextView textView= new TextView(context);
		 textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		 float textSpSize = pxToSp(context, textView.getTextSize());
		 
		 views.setFloat(R.id.widget_content, "setTextSize", textSpSize);
	
		 // The counter is 1-based, so index 0 of 5 notes reads "1 / 5".
		 views.setTextViewText(R.id.widget_number, (currentindex+1)+" / "+db.notes.size());
	
		 Date lastModified=new Date(item.lastModified);



		// Formats in the default locale, giving text such as "3:05 PM, Jan 7".
		SimpleDateFormat df=new SimpleDateFormat("h:mm a, MMM d");

		String datestr=df.format(lastModified);
		views.setTextViewText(R.id.widget_modified, datestr);
	
		// The next button is shown disabled on the last note.
		if(currentindex==db.notes.size()-1 || db.notes.size()==0) {
			views.setImageViewResource(R.id.next_note, R.drawable.next_disabled);
		}
		else {
			views.setImageViewResource(R.id.next_note, R.drawable.next_note_widget);
		}
	
		if(currentindex==0) {
			views.setImageViewResource(R.id.prev_note, R.drawable.prev_disabled);
		} else {
			views.setImageViewResource(R.id.prev_note, R.drawable.prev_note_widget);
		}
	
		Intent opencard=new Intent(context, NoteViewActivity.class);
		opencard.setData(Uri.parse("http://www.c.com/"+System.currentTimeMillis()+widgetid));
		opencard.putExtra("appwidgetid", widgetid);
		opencard.putExtra("id", item.id.intValue());
	
		// Flags 0 are enough here because the unique data already keeps this PendingIntent apart
		// from others.
		PendingIntent viewintent=PendingIntent.getActivity(context, 0, opencard, 0);
	
		Intent opennewnote = new Intent(context, NewNoteActivity.class);
		opennewnote.putExtra("appwidgetid", widgetid);
		opennewnote.setData(Uri.parse("http://www.d.com/"+System.currentTimeMillis()+widgetid));
		PendingIntent newnoteintent = PendingIntent.getActivity(context, 0, opennewnote, 0);
	
		// FLAG_UPDATE_CURRENT puts the fresh extras into any matching PendingIntent that already
		// exists.
		PendingIntent changeprev=PendingIntent.getBroadcast(context, 0, previntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent changenext=PendingIntent.getBroadcast(context, 0, nextintent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	
		views.setOnClickPendingIntent(R.id.widget_content, viewintent);
		views.setOnClickPendingIntent(R.id.prev_note, changeprev);
		views.setOnClickPendingIntent(R.id.next_note, changenext);
		views.setOnClickPendingIntent(R.id.add_note_sticky, newnoteintent);
	
		if(item.reminderEnabled.intValue()==1) {
			views.setViewVisibility(R.id.reminder_indicator, View.VISIBLE);
		}
		else {
			views.setViewVisibility(R.id.reminder_indicator, View.INVISIBLE);
		}
	
		// colorId values 0 to 7 pick a background; any other value leaves the layout's own image.
		if(item.colorId.intValue()==0) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg);
		}
		else if(item.colorId.intValue()==1) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_1);
		}
		else if(item.colorId.intValue()==2) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_2);
		}
		else if(item.colorId.intValue()==3) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_3);
		}
		else if(item.colorId.intValue()==4) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_4);
		}
		else if(item.colorId.intValue()==5) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_5);
		}
		else if(item.colorId.intValue()==6) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_6);
		}
		else if(item.colorId.intValue()==7) {
			views.setImageViewResource(R.id.widget_bg, R.drawable.new_widget_bg_7);
		}
		appManager.updateAppWidget(widgetid, views);
		}
		else {
			// This branch handles an empty database: the text fields are blank, the indicator is
			// hidden, and tapping the content or the add button opens NoteViewActivity without a
			// note id.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.large_sticky_widget);
			Intent newnote = new Intent(context, NoteViewActivity.class);
			 newnote.putExtra("appwidgetid", widgetid);
			newnote.setData(Uri.parse("http://www.e.com/"+System.currentTimeMillis()+widgetid*2));
			
			PendingIntent pintent = PendingIntent.getActivity(context, 0, newnote, 0);
			views.setOnClickPendingIntent(R.id.add_note_sticky, pintent);
			views.setOnClickPendingIntent(R.id.widget_content, pintent);
			views.setTextViewText(R.id.widget_content, "");
			views.setTextViewText(R.id.widget_number, "");
			views.setTextViewText(R.id.widget_modified, "");
			views.setViewVisibility(R.id.reminder_indicator, View.INVISIBLE);
			
			appManager.updateAppWidget(widgetid, views);  
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Drops the note mapping of each removed widget so that no stale ids remain.
		SharedPreferences widgetMappings = context.getSharedPreferences("widget_mappings", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=widgetMappings.edit();
		
		for(int i=0;i<appWidgetIds.length; i++) {
			ed.remove(""+appWidgetIds[i]);
			ed.commit();
		}
		
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action=intent.getAction();
		if("com.gs.stickit.SHOW_PREV_NOTE".equals(action) || "com.gs.stickit.SHOW_NEXT_NOTE".equals(action)) {
			
			
			// Reads the widget id that updateWidget put into the prev and next intents.
			final int widgetid=intent.getExtras().getInt("appwidgetid");
			final boolean next="com.gs.stickit.SHOW_NEXT_NOTE".equals(intent.getAction());
			final boolean prev= "com.gs.stickit.SHOW_PREV_NOTE".equals(intent.getAction());
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					NoteDatabase db = NoteDatabase.getInstance(context);
					db.loadIfEmpty();
					// One step at a time, so a second tap steps from the note the first one stored.
					synchronized (LargeStickyWidgetProvider.class) {
					updateWidget(context, db, widgetid, prev, next);
					}
				}
			}).start();
		}
		else if("com.gs.stickit.RELOAD_ALL_NOTES".equals(intent.getAction())) {
			AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
			// Redraws every instance of this provider; ReminderReceiver sends this action after it
			// turns off a reminder.
			updateWidgets(context, widgetMgr.getAppWidgetIds(new ComponentName(context, LargeStickyWidgetProvider.class)));
		}
		// The base class handles the standard widget broadcasts and calls onUpdate and onDeleted
		// for them.
		super.onReceive(context, intent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget redraws at its stored note, or at the first note if none is stored.
		updateWidgets(context, appWidgetIds);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
