/*
 * Lets the user pick a date, a time and an on/off state for a reminder, then hands them back to
 * the caller as intent extras. loadReminder reads the "reminder" time in milliseconds and the
 * "reminderenabled" flag from the launching intent and splits the time into five calendar fields.
 * Those fields are the shared state: the picker callbacks write them, and isReminderPast, the
 * button labels and the save handler each rebuild a Calendar from them. Saving a past reminder
 * while it is switched on is refused with a shake of the warning view; otherwise RESULT_OK carries
 * the new values, and discard returns RESULT_CANCELED.
 */
package sticky.notes.free.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sticky.notes.free.R;

public class ReminderActivity extends Activity implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {
	
	/**
	 * Values follow Calendar conventions: monthOfYear is zero-based like Calendar.MONTH, and
	 * hourOfDay runs 0–23; seconds are not kept.
	 */
	private int dayOfMonth, monthOfYear, year, hourOfDay, minuteOfHour;
	Button dateButton, timeButton;
	ToggleButton onOffToggle;
	DatePickerDialog datePickerDialog;
	TimePickerDialog timePickerDialog;
	View timePassedView;

	/**
	 * Calendar.set leaves seconds and milliseconds at the values getInstance took from the clock,
	 * so only the five fields decide the comparison against now.
	 */
	private boolean isReminderPast() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
		long reminderMillis = calendar.getTimeInMillis();
		return reminderMillis<System.currentTimeMillis();
	}

	/**
	 * Label is the month abbreviation and two-digit day with the year appended. The warning view
	 * is refreshed here because a new date can move the reminder to either side of the current
	 * time.
	 */
	private void updateDateButton() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
		dateButton.setText(sdf.format(date)+" "+year);
		if(isReminderPast()) {
			timePassedView.setVisibility(View.VISIBLE);
		} else {
			timePassedView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * "h:mm a" gives a 12-hour label with an AM/PM marker; this method does not touch the
	 * past-time warning, so callers refresh it themselves.
	 */
	private void updateTimeButton() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		timeButton.setText(sdf.format(date));
	}

	/**
	 * Looks views up with findViewById, so setContentView must already have run. When there are no
	 * extras, or "reminder" is missing (-1), the reminder defaults to ten minutes from now.
	 */
	public void loadReminder() {
		long reminder;
		int reminderEnabled;
		timePassedView = findViewById(R.id.time_passed);
		timeButton = (Button) findViewById(R.id.time_picker);
		dateButton = (Button) findViewById(R.id.date_picker);
		onOffToggle = (ToggleButton) findViewById(R.id.onoff);
		// 10*60*1000 = 600000 ms; the L suffix keeps the arithmetic in long.
		reminder = System.currentTimeMillis() + 10*60*1000L; //assume 10 mins from now
		if(getIntent().getExtras()!=null) {
			reminder = getIntent().getExtras().getLong("reminder", -1);
			reminderEnabled = getIntent().getIntExtra("reminderenabled", 0);
			if(reminder == -1L) {
				reminder = System.currentTimeMillis()+ 10*60*1000L; //assume 10 mins from now
			}
		} else {
			Log.d("ReminderActivity", " not received anything in extras ");
			reminderEnabled = 0;
		}

		Log.d("ReminderActivity"," reminderenabled: "+reminderEnabled+ " reminder: "+reminder);
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(reminder);		

		dayOfMonth = cl.get(Calendar.DAY_OF_MONTH);
		monthOfYear = cl.get(Calendar.MONTH);
		year = cl.get(Calendar.YEAR);
		hourOfDay = cl.get(Calendar.HOUR_OF_DAY);
		minuteOfHour = cl.get(Calendar.MINUTE);

		Log.d("ReminderActivity", " day: "+dayOfMonth+" month: "+monthOfYear+" year: "+year+" hour: "+hourOfDay+" minute: "+minuteOfHour);
		
		updateDateButton();
		updateTimeButton();

		// Only the value 1 switches the toggle on; any other value leaves it in its layout state.
		if(reminderEnabled==1) {
			onOffToggle.setChecked(true);
		}

		// The dialogs are built with fixed starting values and then moved to the loaded fields, so
		// they open on the stored reminder.
		datePickerDialog = new DatePickerDialog(this, this, 2012, 1, 1);
		datePickerDialog.updateDate(year, monthOfYear, dayOfMonth);
		
		timePickerDialog = new TimePickerDialog(this, this, 1, 1,false);
		timePickerDialog.updateTime(hourOfDay, minuteOfHour);
		
		if(isReminderPast()) {
			timePassedView.setVisibility(View.VISIBLE);
		}else {
			timePassedView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Dialog ids 1 and 2 are resolved to the prebuilt picker dialogs in onCreateDialog.
		switch(v.getId()) {
		case R.id.date_picker:
			showDialog(1);
			break;
		case R.id.time_picker:
			showDialog(2);
			break;
		case R.id.save:			
			// An enabled reminder in the past is blocked; a disabled one can be saved with any
			// time.
			if(isReminderPast() && onOffToggle.isChecked()) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				timePassedView.startAnimation(shake);
			}else {
				Intent result = new Intent();
				long reminder;
				int enabled;
				Calendar c = Calendar.getInstance();
				c.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
				// Seconds are zeroed so the saved time falls on the chosen minute; milliseconds
				// still come from getInstance.
				c.set(Calendar.SECOND, 0);
				reminder = c.getTimeInMillis();
				result.putExtra("reminder", reminder);
				enabled = onOffToggle.isChecked() ? 1: 0;
				result.putExtra("reminderenabled", enabled);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
			break;
		case R.id.discard:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before loadReminder looks up its views.
		setContentView(R.layout.reminder);
		loadReminder();
		super.onCreate(savedInstanceState);
	}	

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than 1 or 2.
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = datePickerDialog;
			break;
		case 2:
			dialog = timePickerDialog;
			break;
		}

		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Log.d("ReminderActivity","year: "+year+" month: "+monthOfYear+" day: "+dayOfMonth);
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		updateDateButton();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
		this.hourOfDay= hourOfDay;
		this.minuteOfHour = minuteOfHour;
		updateTimeButton();
		// Repeats the warning refresh here, since updateTimeButton leaves it unchanged.
		if(isReminderPast()) {
			timePassedView.setVisibility(View.VISIBLE);
		}else {
			timePassedView.setVisibility(View.INVISIBLE);
		}
	}


}
