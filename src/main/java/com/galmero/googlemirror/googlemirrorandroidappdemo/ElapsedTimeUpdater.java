package com.galmero.googlemirror.googlemirrorandroidappdemo;

/**
 * Applies the elapsed/duration text to the title on the UI thread.
 */
final class ElapsedTimeUpdater implements Runnable
{
	private ClockTickTask parentTask;
	private Channel holder;
	private String timeText;

	ElapsedTimeUpdater(ClockTickTask task, Channel channel, String text)
	{
		parentTask = task;
		holder = channel;
		timeText = text;
	}

	@Override
	public final void run()
	{
		// The format is the title, two spaces, then the time in brackets.
		String text = holder.title + "  [" + timeText + "]";
		holder.titleText.setText(text);
	}
}
