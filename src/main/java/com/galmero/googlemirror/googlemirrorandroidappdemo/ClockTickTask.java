/*
 * A timer task that adds one second to a session's elapsed time on each run and posts a label
 * update to the UI thread. With a positive duration it formats elapsed and total time as hours,
 * minutes and seconds. Otherwise it formats the elapsed seconds through the calendar.
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

import java.util.Calendar;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

final class ClockTickTask extends TimerTask
{
	private MainActivity activity;
	private Calendar calendar;
	private ClientSession holder;

	ClockTickTask(MainActivity mainActivity, Calendar clockCalendar, ClientSession channel)
	{
		activity = mainActivity;
		calendar = clockCalendar;
		holder = channel;
	}

	@Override
	public final void run()
	{
		String clockText;

		// Runs once a second, so each run is one more second of the session.
		holder.elapsed += 1;

		calendar.setTimeInMillis((long) holder.elapsed * 1000);

		if (holder.duration > 0)
		{
			// For elapsed 3725.6 this gives "01:02:05", because the seconds are floored too.
			String durationText = String.format("%02.0f:%02.0f:%02.0f", Math.floor(holder.elapsed / 3600.0), Math.floor((holder.elapsed % 3600.0) / 60.0), Math.floor(holder.elapsed % 60.0));
			// duration is in seconds: 3725.6 gives 3725600 ms, and the total part reads 01:02:05.
			long millis = (long) (holder.duration * 1000.0);
			durationText = durationText + " - " + String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

			activity.runOnUiThread(new ElapsedTimeUpdater(this, holder, durationText));
		}
		else
		{
			// The calendar's hour, minute and second follow its time zone, so elapsed 0 reads
			// 00:00:00 only in a zone at UTC offset 0.
			clockText = String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			activity.runOnUiThread(new ClockTimeUpdater(this, holder, clockText));
		}
	}
}
