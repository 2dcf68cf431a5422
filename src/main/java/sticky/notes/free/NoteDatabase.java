/*
 * Stores notes in a SQLite table and mirrors them in the public notes list that callers read.
 * Writes go to the database first and then adjust the list: addNote puts the new item at the
 * front, and deleteNote removes the matching item. updateNote changes no list entry itself, so the
 * list shows an edit only when n is an object already held there. The public read and write
 * methods hold the private lock while using a handle they open and close themselves. onCreate
 * builds the tables and copies in notes from a backup file on external storage, and onUpgrade adds
 * columns to older tables.
 */
package sticky.notes.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NoteDatabase extends SQLiteOpenHelper {

	/**
	 * release sets this back to null, so the next getInstance builds a new helper with the context
	 * given then.
	 */
	static NoteDatabase instance;

	/**
	 * Kept in the order sortNotes chooses. release sets it to null; reloadAsync and loadIfEmpty
	 * recreate it as an empty list.
	 */
	public ArrayList<NoteItem> notes=new ArrayList<NoteItem>();
	
	private Context context;
	/**
	 * Serialises database work and list changes between callers and the thread that reloadAsync
	 * starts.
	 */
	private Object lock=new Object();
	public NoteDatabase(Context context) {
		// A stored schema version below 3 makes SQLiteOpenHelper call onUpgrade when the database
		// is next opened.
		super(context, "noteit", null, 3);				
		this.context=context;			
		
	      
	}
	
	public static NoteDatabase getInstance(Context context) {
		// Only the first caller's context is kept; later contexts are ignored until release.
		if (instance == null)
			instance = new NoteDatabase(context);		
		return instance;
	}
	
	
	/**
	 * Copies every row of the notes table in a backup database under StickyNotes/backup/noteit on
	 * external storage into currentDB, keeping the original ids. It runs only when storage is
	 * mounted and the file exists. Any exception is printed and both the cursor and the backup are
	 * closed, and rows already inserted stay.
	 */
	private void importBackup(SQLiteDatabase currentDB) {
		   
        
		   String state = Environment.getExternalStorageState();
		   File backupDB = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "StickyNotes/backup/noteit");
		   Log.d("987"," state: "+state);
		   
		   Log.d("987"," db path : "+backupDB.getAbsolutePath());
		   Log.d("987"," db exists : "+backupDB.exists());
		    	

		    if (Environment.MEDIA_MOUNTED.equals(state)) 
		    {
		    	SQLiteDatabase aNewDB=null;
		    	Cursor c=null;
		    	if(backupDB.exists())
		    	try {			        	
		        	// Opened read-only, so the backup file is not altered.
		        	aNewDB=SQLiteDatabase.openDatabase(backupDB.getAbsolutePath(),null,SQLiteDatabase.OPEN_READONLY);

		        	c=aNewDB.query("notes", null,null,null,null,null,"createdtime DESC");
		    		 
		         	// Each lookup throws if the backup lacks that column, which ends the import
		         	// before any row is copied.
		         	int idCol=c.getColumnIndexOrThrow(BaseColumns._ID);
		         	int contentCol=c.getColumnIndexOrThrow("content");
		         	int iconCol=c.getColumnIndexOrThrow("customiconfilename");
		         	int lastModifiedCol=c.getColumnIndexOrThrow("lastmodified");
		         	int reminderTimeCol=c.getColumnIndexOrThrow("remindertime");
		         	int reminderEnabledCol=c.getColumnIndexOrThrow("reminderenabled");
		         	int colorIdCol=c.getColumnIndexOrThrow("colorid");
		         	int createdTimeCol=c.getColumnIndexOrThrow("createdtime");
		         	Log.d("987"," note count: "+c.getCount());
		         	
		         	
		         	if(c.moveToFirst())         	
			         do
			         {    	
			        		 ContentValues values = new ContentValues();
			        		 values.put(BaseColumns._ID, c.getInt(idCol));
			         	     values.put("content", c.getString(contentCol));
			         	     values.put("customiconfilename", c.getInt(iconCol));
			         	     values.put("lastmodified", c.getLong(lastModifiedCol));
			         	     values.put("remindertime", c.getLong(reminderTimeCol));
			         	     values.put("reminderenabled", c.getInt(reminderEnabledCol));
			         	     values.put("colorid", c.getInt(colorIdCol));
			         	     values.put("createdtime", c.getLong(createdTimeCol));
			         					        		  
			         	    // insert reports a failure by returning -1 rather than throwing, so
			         	    // such a row is skipped and the loop goes on.
			         	    currentDB.insert("notes", null, values);			        		 			         
			        			         	 
			         	 }while(c.moveToNext());	         			         	         
		         	 
		         	 c.close();		         		        		    			    		        	
		        	aNewDB.close();

		        	}
		        	catch(Exception e) {e.printStackTrace();
		        		if(c!=null) c.close();
		        		if(aNewDB!=null) aNewDB.close();
		        	};		    	

		    }
		    		    
	}
	
	/**
	 * Reads the table directly rather than filtering the notes list, returning new NoteItem
	 * objects with the newest created first. A null query returns every row. Otherwise the text is
	 * bound as %query% in a LIKE clause, so it matches anywhere in content; for example milk
	 * matches buy milk today, and SQLite ignores ASCII case by default. Percent and underscore in
	 * the query still act as wildcards.
	 */
	public ArrayList<NoteItem> search(String query){
		ArrayList<NoteItem> searchResults=new ArrayList<NoteItem>();
		synchronized(lock){
        SQLiteDatabase readableDatabase=getReadableDatabase();
        
        String selection=null;
        String selectionArgs[]=null;
        if(query!=null){
       	   selection="content like ?";
      	   selectionArgs=new String[1];
      	   selectionArgs[0]="%"+query+"%";
         }
  		Cursor c=readableDatabase.query("notes", null,selection,selectionArgs,null,null,"createdtime DESC");
  		 
     	int idCol=c.getColumnIndexOrThrow(BaseColumns._ID);
     	int contentCol=c.getColumnIndexOrThrow("content");
     	int iconCol=c.getColumnIndexOrThrow("customiconfilename");
     	int lastModifiedCol=c.getColumnIndexOrThrow("lastmodified");
     	int reminderTimeCol=c.getColumnIndexOrThrow("remindertime");
     	int reminderEnabledCol=c.getColumnIndexOrThrow("reminderenabled");
     	int colorIdCol=c.getColumnIndexOrThrow("colorid");
     	int createdTimeCol=c.getColumnIndexOrThrow("createdtime");
     	Log.d("",	" note count: "+c.getCount());
     	if(c.moveToFirst())         	
         do
         {    	
        		 NoteItem n=new NoteItem();
         	     n.id=c.getInt(idCol);
         	     n.content=c.getString(contentCol);
         	     n.customIcon=c.getInt(iconCol);
         	     n.lastModified=c.getLong(lastModifiedCol);
         	     n.reminderTime=c.getLong(reminderTimeCol);
         	     n.reminderEnabled=c.getInt(reminderEnabledCol);
         	     n.colorId=c.getInt(colorIdCol);
         	     n.createdTime=c.getLong(createdTimeCol);
         	     
         	     searchResults.add(n);
         }while(c.moveToNext());
         
         

     	c.close();		    
  		  readableDatabase.close();
		
		}		
		return searchResults;
		 }
	
	/**
	 * Returns at once, and a background thread rebuilds the list under lock. Callers learn that it
	 * finished from the NOTES_LOADED broadcast that loadAll sends.
	 */
	public void reloadAsync() {
		if(notes==null)
			this.notes=new ArrayList<NoteItem>();

		Thread t=new Thread(new Runnable(){
				public void run(){ 
					synchronized(lock){
						notes.clear();
						// loadAll takes lock again. Java monitors are reentrant, so this thread
						// does not block on the lock it already holds.
						loadAll();
						// loadAll leaves rows ordered by createdtime descending; this re-sort
						// applies the order the user chose.
						sortNotes();
					}

				}});		
		t.start();        
	}
	
	
	/**
	 * Sets createdtime to lastmodified on every row that has none yet; stored creation times are
	 * kept. It runs inside onUpgrade on the database passed in, without taking lock.
	 */
	public void backfillCreatedTimes(SQLiteDatabase d) {
 		Cursor c=d.query("notes", null,"createdtime is null",null,null,null,"lastmodified DESC");

     	int idCol=c.getColumnIndexOrThrow(BaseColumns._ID);
     	int lastModifiedCol=c.getColumnIndexOrThrow("lastmodified");
     	Log.d("",	" note count: "+c.getCount());
     	if(c.moveToFirst())         	
         do
         {    	
        		 int id=c.getInt(idCol);
    		     ContentValues values = new ContentValues();
         		 values.put(BaseColumns._ID, id);
         	     // Example: a row with lastmodified 1000 and no createdtime ends with createdtime
         	     // 1000.
         	     values.put("createdtime", c.getLong(lastModifiedCol));
         		 d.update("notes",values, BaseColumns._ID+" = ? ", new String[]{id+""});        		 
         		         	
         }while(c.moveToNext());
         
     	c.close();		     	     
	}
	
	/**
	 * Inserts n and places it at the front of the list before re-sorting. An id of 0 leaves _ID
	 * out so that SQLite assigns one; any other id, including the default -1 of a new NoteItem, is
	 * written as given. A lastModified or createdTime of -1 makes the stored row use the current
	 * time.
	 */
	public void addNote(NoteItem n) {		
		synchronized(lock){
	     ContentValues values = new ContentValues();
	        if (n.id != 0) 
	     	      values.put(BaseColumns._ID, n.id);
	      values.put("content", n.content);
     	    values.put("customiconfilename", n.customIcon);     	   
     	    values.put("remindertime", n.reminderTime);
     	    values.put("reminderenabled", n.reminderEnabled);
     	    values.put("colorid", n.colorId);
		    long now=System.currentTimeMillis();
     	    values.put("lastmodified", (n.lastModified==-1?now:n.lastModified));
     	    values.put("createdtime", (n.createdTime==-1?now:n.createdTime));
     	    
    	    // Both times are set to now in every case, while the row above keeps the caller's
    	    // times when they are not -1; a later loadAll reads the row's values.
    	    n.lastModified=now;
    	    n.createdTime=now;
     	    
            SQLiteDatabase writableDatabase=getWritableDatabase();
     	    // insert returns the new rowid, or -1 on failure, and that value becomes n.id; the
     	    // cast assumes the rowid fits in an int.
     	    int id= (int)writableDatabase.insert("notes", null, values);
            writableDatabase.close();    	    
     	    
     	    n.id=id;     	      	   	     	   
         	    notes.add(0,n);
         	    sortNotes();
     	    
		}
		// updateNote sends this same action, so receivers cannot tell an insert from an edit.
		context.sendBroadcast(new Intent("sticky.notes.free.note.NOTES_ADDED"));	    
	}

	/**
	 * Loads on the calling thread, but only while the list is empty, so a list already loaded is
	 * kept. A table with no notes is read again on every call.
	 */
	public void loadIfEmpty() {			
		if(notes==null)
			this.notes=new ArrayList<NoteItem>();
		synchronized(lock){
			if(notes==null || notes.size()==0){
				loadAll();
				sortNotes();
			}
		}		
	}
	
	/**
	 * Keeps at most one alarm pending. It walks enabled reminders in ascending time, stops at the
	 * first one still in the future, and schedules it unless the stored nextalarmtime and
	 * nextalarmid already name it. Reminders whose time has passed are skipped. Nothing happens
	 * once release has nulled the list.
	 */
	public void scheduleReminders(Context context)
	{    
		
		if(notes!=null){
	    synchronized(lock){		    			  			  
	        SQLiteDatabase readableDatabase=getReadableDatabase();		                   
	  		String columns[]=new String[3];
	  		columns[0]=BaseColumns._ID;
	  		columns[1]="remindertime";
	  		String selection="reminderenabled=?";
	  		String selectionArgs[]=new String[1];
	  		// Bound as text. SQLite gives the operand numeric affinity when comparing it with the
	  		// INTEGER column, so it matches rows holding 1.
	  		selectionArgs[0]="1";
	  		Cursor c=readableDatabase.query("notes", columns,selection,selectionArgs,null,null,"remindertime ASC");
	  		Log.d("","no. of active alerts "+c.getCount());
	  		if(c!=null)
	  		if(c.moveToFirst()){
	  		do{
		  		int idCol=c.getColumnIndex(BaseColumns._ID);	 
		  		int reminderTimeCol=c.getColumnIndex("remindertime");
		  		long reminderTime=c.getLong(reminderTimeCol);
		  		int id=c.getInt(idCol);
		  		long now=System.currentTimeMillis();
		  		SharedPreferences settings=context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
		  		// A default of 0 means no alarm is recorded yet. Any future reminder time is above
		  		// 0, so the first future reminder is then always scheduled.
		  		long nextAlarm=settings.getLong("nextalarmtime", 0);
		  		int nextAlarmId=settings.getInt("nextalarmid", 0);
		  	// only the earliest upcoming reminder gets an alarm
		  	if(now<reminderTime){
		  		{
			  		  	// Example: if note 5 at time T is stored and note 5 at T is still the
			  		  	// earliest, nothing changes. If note 5 moved to T2, or note 8 is now
			  		  	// earliest, the alarm is replaced.
			  		  	if(reminderTime!=nextAlarm || nextAlarmId!=id){
			  		  		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			  		  		Intent in = new Intent("com.gs.stickit.REMINDER_ALERT");
			  		  		in.putExtra("id", id);
			  		  		// Every reminder shares this action and request code 0, and extras do
			  		  		// not count in PendingIntent matching. FLAG_CANCEL_CURRENT therefore
			  		  		// drops the previous intent so the new id extra is used, and am.cancel
			  		  		// removes any alarm still set for it.
			  		  		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);		 
			  		  		am.cancel(pi);  		   	 
			  		  		// RTC_WAKEUP takes wall-clock milliseconds, the same scale as
			  		  		// System.currentTimeMillis used for reminder times, and wakes the
			  		  		// device.
			  		  		am.set(AlarmManager.RTC_WAKEUP, reminderTime, pi);		  		
			  		  		SharedPreferences.Editor e=settings.edit();
			  		  		e.putInt("nextalarmid",id);
			  		  		e.putLong("nextalarmtime",reminderTime);
			  		  		// commit writes synchronously, so the stored pair is saved before the
			  		  		// loop ends.
			  		  		e.commit();
			  		  		Log.d("DBM","------> next reminder set at : "+reminderTime);
			  		  	}
			  		  	else
			  		  	{
			  		  		Log.d("DBM","proper reminder already set");
			  		  	}
		  		}
		  		break;
		  	}
	  		}while(c.moveToNext());
	  		}
	  		c.close();		    
	  		  readableDatabase.close();
		  	}
		}	
	}
	
	/**
	 * Writes the editable fields of n to the row with id n.id and stamps lastmodified with the
	 * current time; createdtime stays as stored. If no row has that id, update returns 0, logged
	 * as UN, and nothing is inserted.
	 */
	public void updateNote(NoteItem n) {	
				
			synchronized(lock){
				
				     ContentValues values = new ContentValues();	         
				      values.put("content", n.content);
			     	    values.put("customiconfilename", n.customIcon);
			     	    values.put("remindertime", n.reminderTime);
			     	    values.put("reminderenabled", n.reminderEnabled);
			     	    values.put("colorid", n.colorId);
			     	  values.put("lastmodified", System.currentTimeMillis());
			     	   // A second clock read, so the object's time can differ slightly from the
			     	   // stored one.
			     	   n.lastModified=System.currentTimeMillis();
			     	   SQLiteDatabase writableDatabase=getWritableDatabase();
				     int un=writableDatabase.update("notes",values, BaseColumns._ID+" = ? ", new String[]{n.id+""});        		 
				                	
				     Log.d("","UN: "+un);
			         writableDatabase.close();
			         // Re-sorts because an edit can change the order by modified time or by color.
			         sortNotes();
			    
			}
			context.sendBroadcast(new Intent("sticky.notes.free.note.NOTES_ADDED"));	    
        	
        
	}

	
	/**
	 * Replaces the list contents with every row, newest created first, then broadcasts
	 * NOTES_LOADED while still holding lock. It does not apply the user's sort; its callers here
	 * follow it with sortNotes. The broadcast is skipped once release has cleared context.
	 */
	public void loadAll() {
		synchronized(lock){
			
			 SQLiteDatabase readableDatabase=getReadableDatabase();
			 notes.clear();			 
			 Cursor c=readableDatabase.query("notes", null,null,null,null,null,"createdtime DESC");
				     		 
		     	int idCol=c.getColumnIndexOrThrow(BaseColumns._ID);
		     	int contentCol=c.getColumnIndexOrThrow("content");
		     	int iconCol=c.getColumnIndexOrThrow("customiconfilename");
		     	int lastModifiedCol=c.getColumnIndexOrThrow("lastmodified");
		     	int reminderTimeCol=c.getColumnIndexOrThrow("remindertime");
		     	int reminderEnabledCol=c.getColumnIndexOrThrow("reminderenabled");
		     	int colorIdCol=c.getColumnIndexOrThrow("colorid");
		     	int createdTimeCol=c.getColumnIndexOrThrow("createdtime");
		     	Log.d("",	" note count: "+c.getCount());
		     	if(c.moveToFirst())         	
		         do
		         {    	
		        		 NoteItem n=new NoteItem();
		         	     n.id=c.getInt(idCol);
		         	     n.content=c.getString(contentCol);
		         	     n.customIcon=c.getInt(iconCol);
		         	     n.lastModified=c.getLong(lastModifiedCol);
		         	     n.reminderTime=c.getLong(reminderTimeCol);
		         	     n.reminderEnabled=c.getInt(reminderEnabledCol);
		         	     n.colorId=c.getInt(colorIdCol);
		         	     n.createdTime=c.getLong(createdTimeCol);
		         	     
		         	     notes.add(n);
		         }while(c.moveToNext());
		         
		     	c.close();		            	
		        readableDatabase.close();
		        
		        if(context!=null){
		     	   Intent i=new Intent("sticky.notes.free.note.NOTES_LOADED");
		       	   context.sendBroadcast(i);
		        }


	}
	}
	


	
	/**
	 * Clears only the stored flag. n.reminderEnabled, any scheduled alarm and the stored
	 * next-alarm preferences are unchanged, and no broadcast is sent.
	 */
	public void disableReminder(NoteItem n) {
		synchronized(lock){
		     ContentValues values = new ContentValues();	         
		      values.put("reminderenabled", 0);
		      SQLiteDatabase writableDatabase=getWritableDatabase();
		     int un=writableDatabase.update("notes",values, BaseColumns._ID+" = ? ", new String[]{n.id+""});        		 
		     Log.d("","DR: "+un);
		     
	     	  writableDatabase.close();
		}
	}

	

	/**
	 * Deletes the row with n.id, removes the first list entry with the same id, and returns the
	 * number of rows deleted, which is 0 when none matched. The list is searched even when no row
	 * was deleted.
	 */
	public int deleteNote(NoteItem n) {	
		int deleted;
       synchronized(lock){

	      SQLiteDatabase writableDatabase=getWritableDatabase();	    
	      deleted=writableDatabase.delete("notes", BaseColumns._ID +" = ? ", new String[]{n.id+""});           	
       
       
		  for(int i=0;i<notes.size();i++)
		  if(notes.get(i).id==n.id || (n.id!=null && n.id.equals(notes.get(i).id))){
			  notes.remove(i);
		      break;
			}

		  writableDatabase.close();
       }        	    
        Intent i=new Intent("sticky.notes.free.note.NOTES_DELETED");
        context.sendBroadcast(i);
        return deleted;
	}


	public void release() {
		// Under lock, so a reloadAsync still loading finishes before the list goes.
		synchronized(lock){
		if(notes!=null)
			notes.clear();
		context=null;
		notes=null;		
		instance=null;
		}
	}
	

	// sort options: 0 color, 1 created time, 2 modified time, 3 content
	public void sortNotes(){
		// 0 applies only when context is null. With a context, an unset preference gives 1,
		// created time.
		int sortOption=0;
		if(context!=null){
			SharedPreferences settings=context.getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
			sortOption=settings.getInt("sort_option", 1);
		}
		if(sortOption==0){
		    // Collections.sort is stable, so sorting by created time and then by color leaves each
		    // color group newest first. Example: with blue's colorId lower, (blue old), (red new),
		    // (blue new) become blue new, blue old, red new. Options other than 0 to 3 leave the
		    // order unchanged.
		    Collections.sort(notes, new CreatedComparator());	
		    Collections.sort(notes, new ColorComparator());	
		}
		else
		if(sortOption==1)
		    Collections.sort(notes, new CreatedComparator());	
		else
		if(sortOption==2)	
		    Collections.sort(notes, new ModifiedComparator());
		else
		if(sortOption==3)	
		    Collections.sort(notes, new ContentComparator());
	}
	
	/**
	 * Newest first: a larger createdTime sorts earlier. It uses comparisons rather than
	 * subtraction, so long values cannot overflow.
	 */
	class CreatedComparator implements Comparator<NoteItem> {
		public int compare(NoteItem n1, NoteItem n2) {
		
			if(n1.createdTime<n2.createdTime)
				return 1;
			if(n1.createdTime>n2.createdTime)
				return -1;
			return 0;
		}
	}
	
	/**
	 * Ascending colorId, so a lower id comes first.
	 */
	class ColorComparator implements Comparator<NoteItem> {
		public int compare(NoteItem n1, NoteItem n2) {
		
			if(n1.colorId<n2.colorId)
				return -1;
			if(n1.colorId>n2.colorId)
				return 1;
			return 0;
		}
	}
	
	/**
	 * Newest modification first, compared the same way as created time.
	 */
	class ModifiedComparator implements Comparator<NoteItem> {
		public int compare(NoteItem n1, NoteItem n2) {

			if(n1.lastModified<n2.lastModified)
				return 1;
			if(n1.lastModified>n2.lastModified)
				return -1;
			return 0;
		}
	}
	
	
	/**
	 * Case-sensitive order by UTF-16 code unit, so Zebra sorts before apple. A null content
	 * throws.
	 */
	class ContentComparator implements Comparator<NoteItem> {
		public int compare(NoteItem n1, NoteItem n2) {
			return n1.content.compareTo(n2.content);
		}
	}
		
	
	

	/**
	 * Empties both tables and the list. No broadcast is sent, and scheduled alarms and reminder
	 * preferences are left as they are.
	 */
	public void deleteAll() {
		synchronized(lock){
	      SQLiteDatabase writableDatabase=getWritableDatabase();
	      writableDatabase.delete("notes", null , null);
	      writableDatabase.delete("folders", null , null);
	      notes.clear();
	     writableDatabase.close();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so importBackup copies into a new,
		// empty table.
		db.execSQL("create table notes"+
                "("+BaseColumns._ID+" INTEGER PRIMARY KEY,"+
                "content TEXT,"+
        		"lastmodified LONG,"+
             	"createdtime LONG,"+
        		"remindertime LONG,"+
        		"reminderenabled INTEGER,"+
        		"colorid INTEGER,"+
                "customiconfilename INTEGER)");	
		
		db.execSQL("create table folders"+
                "(customiconfilename INTEGER PRIMARY KEY,"+
                "content TEXT)");
		
		// The table is empty at this point, so backup ids keep their values without key conflicts.
		importBackup(db);
	
	}


	/**
	 * Each column is added in its own try, so an ALTER that fails, for example because the column
	 * already exists, does not stop the later ones. oldVersion is not consulted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
		db.execSQL("alter table notes add column createdtime LONG");		
		// Backfill runs only when the alter before it succeeded. It fills only rows without a
		// createdtime, so a later run leaves the times already there.
		backfillCreatedTimes(db);
		}catch(Exception e){e.printStackTrace();}
		try{
		db.execSQL("alter table notes add column remindertime LONG");		
		backfillCreatedTimes(db);
		}catch(Exception e){e.printStackTrace();}
		try{
		db.execSQL("alter table notes add column reminderenabled INTEGER");		
		backfillCreatedTimes(db);
		}catch(Exception e){e.printStackTrace();}
		try{
		db.execSQL("alter table notes add column colorid INTEGER");
		backfillCreatedTimes(db);
		}
		catch(Exception e){e.printStackTrace();}
	
	}
}
