/*
 * Supplies rows for a single-choice font picker. Each row is a checked text view: its sample text
 * uses the typeface loaded from the asset path at that index of FontConfig.fontFiles, or the label
 * Default with the default typeface where the entry is null. The row count depends on
 * AppUtils.isStoreBuild. Items and ids carry no data, so callers work with positions.
 */
package sticky.notes.free;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

public class FontAdapter implements ListAdapter {

		/**
		 * Read by areAllItemsEnabled and isEnabled; while it is true, every row is enabled.
		 */
		public boolean enabled = true;
        Context context;
	     public FontAdapter(Context context) {			             	
	    	this.context=context;
	    }
	     public boolean areAllItemsEnabled() {
	    	 return enabled;
	     }
	     public int getCount() {
	    	 // Outside store builds only positions 0 to 5 are shown, and getView indexes fontFiles
	    	 // with them, so fontFiles must hold at least six entries.
	    	 return (AppUtils.isStoreBuild(context)? FontConfig.fontFiles.length:6);
	     }
	     public Object getItem(int position) {
	    	 return null;
	     }
	     public long getItemId(int position) {
	    	 return 0;
	     }
	     public int getItemViewType(int position) {
	    	 return 0;
	     }
	     public View getView(int position, View convertView, ViewGroup parent) {
	    	 LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	 CheckedTextView ct;
	    	 if(convertView==null){
		    	 // The cast needs the platform single-choice layout to have a CheckedTextView at
		    	 // its root. Recycled rows come from this adapter, since there is one view type.
		    	 ct=(CheckedTextView)inflater.inflate(android.R.layout.select_dialog_singlechoice, null);
	    	 }
	    	 else
		    	 ct=(CheckedTextView)convertView;

             ct.setTextColor(Color.BLACK);
				
	    	 if(FontConfig.fontFiles[position]!=null){
	    		 ct.setText("Sticky Notes");		    		 
		         // A new typeface is created from assets on every bind; nothing is cached between
		         // calls.
		         Typeface tf = Typeface.createFromAsset(context.getAssets(), FontConfig.fontFiles[position]);
		         ct.setTypeface(tf);		    			
		    	 }
		    	 else{
		    		 ct.setText("Default");		    		 
		    		 // The reset matters because a recycled row may still carry the font of an
		    		 // earlier position.
		    		 ct.setTypeface(null);		    		 
		    	 }		    	 
	    	
	    	 return ct;
	     }
	     public int getViewTypeCount() {
	    	 return 1;
	     }
	     public boolean hasStableIds() {
	    	 return false;
	     }
	     public boolean isEmpty() {
	    	 return false;
	     }
	     public boolean isEnabled(int position) {
	    	 // While enabled is false, positions 0 through 6 stay selectable.
	    	 return enabled || position<=6;
	     }
	     public void registerDataSetObserver(DataSetObserver observer) {
	    	 
	     }
	     public void unregisterDataSetObserver(DataSetObserver observer) {
	    	 
	     }
	   }
