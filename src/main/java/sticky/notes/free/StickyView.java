/*
 * A note card whose child views are bound in onFinishInflate; taps and edits reach the parent
 * activity as Messages on handler, whose what code names the action (1 edit of a shown note, 7
 * text typed with no note, 2 save, 3 copy, 4 share, 5 reminder, 6 color picker, 8 more menu, 9
 * TTS), most carrying the current text. setNote fills the labels, text, alarm indicator and
 * background from a NoteItem. The handler is cleared on detach, so taps send nothing until
 * setHandler is called again.
 */
package sticky.notes.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickyView extends RelativeLayout implements View.OnClickListener {
	
	ImageView colorView ;
	public EditText content ;
	
	/* Labels for current note position and last modification time */
	TextView numberLabel ;
	TextView modifiedLabel ;
	View alarmIndicator ;
	
	View saveButton ;
	View copyButton ;
	View shareButton ;
	View reminderButton ;
	View colorPickerButton ;
	
	/* Handler to communicate with parent activity for various actions */
	public Handler handler ;
	
	/* Note being modified */
	NoteItem note ;
	
	public StickyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The id is stored on the note before the lookup, and ids 0 to 7 each pick a sticky drawable;
	 * any other id is still stored but leaves the current background as it was.
	 */
	public void setColor(int colorId) {
		
		if ( note != null )
			note.colorId = colorId ;
		
		if ( colorId == 0 ) {
			
			colorView.setBackgroundResource(R.drawable.sticky) ;
		}

		else if ( colorId == 1 ) {

			colorView.setBackgroundResource(R.drawable.sticky_green) ;
		}

		else if ( colorId == 2 ) {

			colorView.setBackgroundResource(R.drawable.sticky_blue) ;
		}				
		
		else if ( colorId == 3 ) {

			colorView.setBackgroundResource(R.drawable.sticky_pink) ;
		}
		
		else if ( colorId == 4 ) {

			colorView.setBackgroundResource(R.drawable.sticky_5) ;
		}
		
		else if ( colorId == 5 ) {

			colorView.setBackgroundResource(R.drawable.sticky_6) ;
		}
		
		else if ( colorId == 6 ) {

			colorView.setBackgroundResource(R.drawable.sticky_7) ;
		}
		
		else if ( colorId == 7 ) {

			colorView.setBackgroundResource(R.drawable.sticky_8) ;
		}
}
	/**
	 * Assigning the note before setText matters: setText fires onTextChanged, which compares the
	 * text with this note's content and so sends no edit message for the loaded text. Passing null
	 * only clears the note field, and the labels and text keep what they showed.
	 */
	public void setNote(NoteItem note, int index, int numNotes) {
		
		this.note = note ;
		
		/* Update the labels and text */
		if ( this.note != null ) {
			
			saveButton.setVisibility(View.VISIBLE);

			// index is 0-based, so index 2 of 5 notes shows "3 / 5".
			numberLabel.setText(""+(index+1) + " / " + numNotes) ;
			Date lastMod = new Date(this.note.lastModified) ;
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm a, MMM d") ;
			
			modifiedLabel.setText(formatter.format(lastMod)) ;
			
			content.setText(this.note.content) ;
			int textSize = this.note.content.length() ;
			
			if ( textSize > 0 ) {
				
				// Places the cursor after the last character; an empty note skips this and keeps
				// the default selection.
				content.setSelection(textSize);				
			}
			
			if ( this.note.reminderEnabled == 1 )
				alarmIndicator.setVisibility(View.VISIBLE);
			else
				alarmIndicator.setVisibility(View.INVISIBLE);
			
			setColor(note.colorId);
		}

		
	}

	@Override
	public void onClick(View v) {
		
		// Taps are ignored while no handler is set, such as after the view is detached.
		if ( handler != null ) {
			
			switch ( v.getId() ) {
			case R.id.save :
				handler.sendMessage(Message.obtain(null, 2, content.getText().toString()));
				break ;
			
			case R.id.copy :
				handler.sendEmptyMessage(3) ;
				break ;
				
			case R.id.share :
				handler.sendMessage(Message.obtain(null, 4, content.getText().toString()));
				break ;
				
			case R.id.reminder :
				handler.sendMessage(Message.obtain(null, 5, content.getText().toString()));
				break ;
			
			case R.id.color_picker_button :
				handler.sendMessage(Message.obtain(null, 6, content.getText().toString()));
				break ;
			
			case R.id.tts :
				handler.sendMessage(Message.obtain(null, 9, content.getText().toString()));
				break ;
			
			case R.id.more_menu :
				handler.sendMessage(Message.obtain(null, 8, content.getText().toString()));
				break ;
			}
		}
	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Cleared before detaching so that later taps send no messages to the handler.
		handler = null ;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onFinishInflate() {

		content = (EditText)findViewById(R.id.note_content) ;
		numberLabel = (TextView)findViewById(R.id.note_number) ;
		modifiedLabel = (TextView)findViewById(R.id.note_modified) ;
		saveButton = findViewById(R.id.save) ;
		copyButton = findViewById(R.id.copy) ;
		shareButton = findViewById(R.id.share) ;
		reminderButton = findViewById(R.id.reminder) ;
		alarmIndicator = findViewById(R.id.alarm_indicator) ;
		colorView = (ImageView)findViewById(R.id.sticky_color) ;
		colorPickerButton = findViewById(R.id.color_picker_button) ;
		
		findViewById(R.id.tts).setOnClickListener(this);
		findViewById(R.id.more_menu).setOnClickListener(this) ;
		saveButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		reminderButton.setOnClickListener(this);
		colorPickerButton.setOnClickListener(this);
		
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				// Runs after each edit so that web URLs typed or pasted into the note become link
				// spans in the text.
				Linkify.addLinks(s, Linkify.WEB_URLS) ;

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if ( note != null ) {
					
					String newContent = content.getText().toString();

					// Only real changes are reported: refilling the text with the note's own
					// content, as setNote does, sends nothing.
					if ( ! newContent.equals(note.content) ) {

						Message message = Message.obtain(null, 1, newContent) ;
						handler.sendMessage(message) ;						
					}
									
				}
				else {
					
					// With no note assigned, every change is reported as code 7 with the full
					// text.
					Message message = Message.obtain(null, 7, content.getText().toString()) ;
					handler.sendMessage(message) ;
				}
				
			}
		
		}) ;
		
		// Hide the TTS button and show the share button instead when TTS is disabled in prefs
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
		// The default is true, so the TTS button stays visible and share stays as laid out unless
		// the preference is explicitly false.
		if ( ! defaultPreferences.getBoolean("prefs_tts", true) ) {
			
			findViewById(R.id.tts).setVisibility(View.GONE);
			shareButton.setVisibility(View.VISIBLE);
		}
		
		super.onFinishInflate();
	}

	public void setAlarmIndicator(boolean active) {
		
		if ( active )
			alarmIndicator.setVisibility(View.VISIBLE) ;
		else
			alarmIndicator.setVisibility(View.INVISIBLE) ;
	}
	
	public void setHandler(Handler newHandler) {
		
		handler = newHandler ;
	}
}
