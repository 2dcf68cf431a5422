/*
 * Reschedules the next pending reminder through the shared NoteDatabase and tries a second time if
 * the first attempt throws; a second failure is only printed.
 */
package sticky.notes.free;

import android.content.Context;

public class ReminderRestorer {
	
	public static void restoreReminders(Context context) {
		NoteDatabase db=NoteDatabase.getInstance(context);		
		try{		
    	  db.scheduleReminders(context);
	    } catch(Exception e) {
	  	  e.printStackTrace();
	  	try{		
	      	  db.scheduleReminders(context);
		    }catch(Exception e2){e2.printStackTrace();}
	    }
	  		
	}
	

}
