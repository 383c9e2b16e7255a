/*
 * Builds the same label as ClockTimeUpdater, here with elapsed and total time, such as Name
 * [00:00:10 - 00:05:00].
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class ElapsedTimeUpdater implements Runnable
{
	private ClockTickTask parentTask;
	private ClientSession holder;
	private String timeText;

	ElapsedTimeUpdater(ClockTickTask task, ClientSession channel, String text)
	{
		parentTask = task;
		holder = channel;
		timeText = text;
	}

	@Override
	public final void run()
	{
		String text = holder.deviceName + "  [" + timeText + "]";
		holder.labelView.setText(text);
	}
}
