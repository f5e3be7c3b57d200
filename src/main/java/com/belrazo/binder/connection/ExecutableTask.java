package com.belrazo.binder.connection;

/**
 * Reactor event whose work is in execute(); a waiting caller polls isDone() under its own lock.
 */
public abstract class ExecutableTask extends NamedReactorEvent
{
	private volatile boolean done = false;

	public ExecutableTask(String name)
	{
		super(name);
	}

	public abstract void execute();

	@Override
	public void run()
	{
		execute();
	}

	public boolean isDone()
	{
		return done;
	}

	public void setDone(boolean done)
	{
		this.done = done;
	}
}
