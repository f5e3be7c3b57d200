/*
 * Event that calls a timer's onFire on the reactor thread, outside the timers lock.
 */
package com.belrazo.binder.connection;

class TimerCallbackTask extends NamedReactorEvent
{
	final TimerTask2 task;

	TimerCallbackTask(TimerTask2 task, String name)
	{
		super(name);
		this.task = task;
	}
	
	@Override
	public void run()
	{
		task.onFire();
	}
}
