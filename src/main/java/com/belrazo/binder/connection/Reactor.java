/*
 * A single daemon thread runs a select loop that schedules all connection work. Each pass fires
 * the due TimerTask2s, sleeps in Selector.select until the nearest timer or a wakeup, then runs
 * every queued ReactorEvent in order. Firing a timer only queues a TimerCallbackTask, and that
 * queueing wakes the selector. As a result, timer callbacks run in the event phase of the same
 * pass. Other threads hand work in through postEvent and addTimer, which lock the shared lists and
 * wake the selector. setContext also registers a broadcast receiver and schedules a 5-second alarm
 * broadcast to it.
 */
package com.belrazo.binder.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.belrazo.binder.SessionReceiver;
import com.belrazo.binder.util.TagLogger;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Reactor implements Runnable
{
	private static final TagLogger log = TagLogger
			.forClass(Reactor.class);

	/**
	 * Built eagerly when the class loads, so the reactor thread is already running on the first
	 * call to getInstance.
	 */
	private static Reactor instance = new Reactor();
	/**
	 * Upper bound in ms on each select, so the loop re-checks its timers at least once a second
	 * even when none is due.
	 */
	private static long maxSelectTimeout = 1000;
	private Thread thread = null;
	private Selector selector = null;

	/**
	 * Filled by postEvent from any thread, guarded by its own monitor and drained as one batch per
	 * loop pass.
	 */
	private List<ReactorEvent> events = new ArrayList<ReactorEvent>();
	/**
	 * Guarded by its own monitor, which the loop holds while it checks and fires the due timers.
	 */
	private List<TimerTask2> timers = new ArrayList<TimerTask2>();
	private Context context = null;
	private SessionReceiver alarmReceiver = new SessionReceiver();
	
	private Reactor()
	{
		try
		{
			selector = Selector.open();
		} catch (IOException e)
		{
			log.errorWithThrowable(e.toString(), e);
		}
		
		// The thread starts inside the constructor; as a daemon it never keeps the process alive.
		this.thread = new Thread(this, "ReactorThread");
		this.thread.setDaemon(true);
		this.thread.setPriority(Thread.NORM_PRIORITY + 2);
		this.thread.start();
	}

	public static Reactor getInstance()
	{
		return instance;
	}

	/**
	 * Moves the alarm receiver to the new context: it unregisters from the old one, registers for
	 * the package-specific action on the new one, then schedules the alarm. A null context only
	 * unregisters, and scheduleAlarm then does nothing.
	 */
	public void setContext(Context context)
	{
		if(this.context != null)
		{
			log.debug("unregister alarm");
			try
			{
				this.context.unregisterReceiver(alarmReceiver);
			}
			catch (IllegalArgumentException e)
			{
				// The earlier application is gone (a host that makes a new Application per run,
				// as Robolectric does per test) and took its receivers with it.
				log.debug("alarm was not registered there");
			}
		}
		
		this.context = context;

		if(this.context != null)
		{
			log.debug("register alarm");
			IntentFilter filter = new IntentFilter();
			// The action string is built from the package name so that it matches the Intent built
			// in scheduleAlarm.
			filter.addAction(this.context.getPackageName() + ".action.SDKAlarmReceiver");
			this.context.registerReceiver(alarmReceiver, filter);
		}
		
		scheduleAlarm();
	}
	
	public void scheduleAlarm()
	{
		if(context != null)
		{
			Intent intent = new Intent(context.getPackageName() + ".action.SDKAlarmReceiver");
			// The same action and request code 0 yield a matching PendingIntent on every call, so
			// a new alarm replaces the previous one instead of adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// From KitKat on, set() may be batched and delivered late, so setExact keeps the
			// 5-second delay.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				log.debug("alarm set");
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5*1000, pendingIntent);
			}
			else
			{
				log.debug("alarm setExact");
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5*1000, pendingIntent);
			}
		}
	}

    public void wakeup()
    {
        log.debug("wakeup");
        // Makes a blocked select return at once, or the next select if none is blocked at the
        // moment.
        selector.wakeup();
    }

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);

		// t0 holds the start of the previous pass, so ts below is the full loop period.
		long t0 = System.currentTimeMillis();
		long selectTime = 0, eventTime = 0;
		while (true)
		{
			// update select time-out
			long selectTimeout = maxSelectTimeout;
			long selectStart = System.currentTimeMillis();
			long ts = selectStart - t0;
			t0 = selectStart;
			// More than 5 s between loop starts means a timer or event blocked the thread; the
			// log's t1 is the select time and t2 the event time.
			if (ts > 5000)
			{
				log.error("last run is slow, ts=" + ts + ", t1=" + selectTime + ", t2=" + eventTime);
			}

			// Every timer in this pass is compared against the same timestamp.
			long currentTime = selectStart;
			synchronized (timers)
			{
				// The select timeout becomes the shortest wait until a not-yet-due timer, capped
				// at maxSelectTimeout. For example, timers due in 300 ms and 2000 ms give
				// select(300).
				Iterator<TimerTask2> it = timers.iterator();
				while (it.hasNext())
				{
					// a fired timer leaves the timeout unchanged
					long eta = selectTimeout;
					TimerTask2 timer = it.next();
					if (timer.getNextFireTime() <= currentTime)
					{
						// fire only queues the callback event, so onFire later runs outside this
						// lock and may call addTimer or removeTimer without touching this
						// iterator.
						timer.fire(currentTime);
						// A one-shot timer with repeat 1 drops to 0 on its fire and is removed
						// here. Endless timers hold -1 and are never removed by this check.
						if (timer.getRepeatCount() == 0)
						{
							it.remove();
						}
					}
					else
					{
						eta = timer.getNextFireTime() - currentTime;
					}

					if (eta < selectTimeout)
					{
						selectTimeout = eta;
					}
				}
			}

			// Do reactor here one by one
			try
			{
				// Serves as a sleep of selectTimeout ms that wakeup() cuts short, for example when
				// an event is queued.
				selector.select(selectTimeout);
			} catch (IOException e)
			{
				log.errorWithThrowable(e.toString(), e);
				// An IOException ends run and with it the reactor thread; after that, no queued
				// event or timer runs again.
				return;
			}

			long t_select_end = System.currentTimeMillis();
			selectTime = t_select_end - selectStart;
			// The queue is copied and cleared under the lock so events run without holding it.
			// Events posted during the batch wait for the next pass, whose select returns at once
			// because of their wakeup.
			ArrayList<ReactorEvent> todo = new ArrayList<ReactorEvent>();
			synchronized (events)
			{
				todo.addAll(events);
				events.clear();
			}

			Iterator<ReactorEvent> it = todo.iterator();
			while (it.hasNext())
			{
				ReactorEvent event = it.next();
				long startRun = System.currentTimeMillis();
				try
				{
					event.run();
				} catch (RuntimeException e)
				{
					// One failing event must not end the reactor thread; later events and timers
					// still run.
					log.errorWithThrowable("event failed, name=" + event.getName(), e);
				}
				long stopRun = System.currentTimeMillis();
				if (stopRun - startRun >= 5000)
				{
					log.error("run event, name=" + event.getName());
				}
				it.remove();
			}

			// Time spent on events in this pass; it is reported in the next slow-pass log.
			eventTime = System.currentTimeMillis() - selectStart - selectTime;
		}
	}

	public void postEvent(ReactorEvent event)
	{
		postEventChecked(event, false);
	}

	/**
	 * Timer events are expected from the reactor thread and other events from other threads. A
	 * mismatch is only logged, and the event is queued either way.
	 */
	public void postEventChecked(ReactorEvent event, boolean isTimer)
	{
		if (isTimer)
		{
			if (Thread.currentThread() != thread)
			{
				log.error("timer event should always in reactor thread");
			}

			enqueueEvent(event);
		}
		else
		{
			if (Thread.currentThread() == thread)
			{
				log.warn("posting in reactor thread, event=" + event.getName());
			}

			enqueueEvent(event);
		}
	}

	private void enqueueEvent(ReactorEvent event)
	{
		synchronized (events)
		{
			events.add(event);
		}

		// The wakeup after queueing makes the loop run the event promptly instead of waiting out
		// its select timeout.
		selector.wakeup();
	}

	public void addTimer(TimerTask2 timer)
	{
		synchronized (timers)
		{
			// Adding a timer twice is ignored, so it never fires twice per interval; it keeps its
			// original lastFireTime.
			if (!timers.contains(timer))
			{
				timers.add(timer);
			}
		}

		selector.wakeup();
	}

	/**
	 * Does not wake the selector. A callback already queued by an earlier fire of this timer still
	 * runs.
	 */
	public void removeTimer(TimerTask2 timer)
	{
		synchronized (timers)
		{
			timers.remove(timer);
		}
	}

	/**
	 * ConnectionManager.connect uses this to run its ConnectTask inline rather than posting it to
	 * itself.
	 */
	public boolean isReactorThread()
	{
		return Thread.currentThread() == thread;
	}
}
