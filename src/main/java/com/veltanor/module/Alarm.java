package com.veltanor.module;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veltanor.kses2019s.Global;

import java.util.Calendar;

/**
 * Session alarms: at the time set, AlarmReceive posts a notification with the message.
 * The alarm id is the request code, so DelAlarm(id) cancels exactly that alarm.
 */
public class Alarm {
	Context context;
	AlarmManager alarmManager;

	public Alarm(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	// month is 0-based as in Calendar; an hour of -1 or minutes of 60 and more roll over.
	public void InsertAlarm(int year, int month, int day, int hour, int minute, int id, String msg) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(context, AlarmReceive.class);
		intent.putExtra("code", Global.CODE);
		intent.putExtra("msg", msg);
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	public void DelAlarm(int id) {
		Intent intent = new Intent(context, AlarmReceive.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender != null) {
			alarmManager.cancel(sender);
			sender.cancel();
		}
	}
}
