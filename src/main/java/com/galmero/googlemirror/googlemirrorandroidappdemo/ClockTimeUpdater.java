package com.galmero.googlemirror.googlemirrorandroidappdemo;

/**
 * Applies the clock text to the title on the UI thread, in the same format as ElapsedTimeUpdater.
 */
final class ClockTimeUpdater implements Runnable
{
	private ClockTickTask parentTask;
	private Channel holder;
	private String timeText;

	ClockTimeUpdater(ClockTickTask task,Channel channel,String text)
	{
		parentTask = task;
		holder = channel;
		timeText = text;
	}

	@Override
	public final void run()
	{
		String text = holder.title + "  [" + timeText + "]";
		holder.titleText.setText(text);
	}
}
