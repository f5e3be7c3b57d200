/*
 * Base class for reactor timers. The Reactor compares getNextFireTime with the clock and calls
 * fire. fire counts down the repeats and queues onFire as an event, and the Reactor drops the
 * timer once the count reaches 0.
 */
package com.belrazo.binder.connection;

import com.belrazo.binder.util.TagLogger;

public abstract class TimerTask2
{
	private static final TagLogger log = TagLogger.forClass(TimerTask2.class);

	private long lastFireTime = -1;
	private long interval;
	private int remainingRepeats;
	private String name;

	public TimerTask2(String name, long interval, int repeat)
	{
		this.name = name;
		this.interval = interval < 0 ? 0 : interval;
		// a non-positive repeat count means repeat forever
		this.remainingRepeats = repeat > 0 ? repeat : -1;
		// Counting starts at construction, so the first fire comes one interval after the object
		// is built, not after addTimer.
		lastFireTime = System.currentTimeMillis();
	}

	int getRepeatCount()
	{
		return remainingRepeats;
	}

	void fire(long currentTime)
	{
		if (remainingRepeats > 0)
		{
			remainingRepeats--;
		}

		lastFireTime = currentTime;

		TimerCallbackTask r = new TimerCallbackTask(this, name);
		Reactor.getInstance().postEventChecked(r, true);
	}

	long getNextFireTime()
	{
		return lastFireTime + interval;
	}

	public abstract void onFire();
}
