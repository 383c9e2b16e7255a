/*
 * Sets a session's label to its device name, two spaces and the clock text in brackets, such as
 * Name  [00:01:05].
 */
package com.galmero.googlemirror.googlemirrorandroidappdemo;

final class ClockTimeUpdater implements Runnable
{
	private ClockTickTask parentTask;
	private ClientSession holder;
	private String timeText;

	ClockTimeUpdater(ClockTickTask task,ClientSession channel,String text)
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
