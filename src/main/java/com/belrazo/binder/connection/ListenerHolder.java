package com.belrazo.binder.connection;

/**
 * The caller's listener and context, carried as the context of a request that another listener
 * answers first.
 */
public class ListenerHolder
{
	private final BoardListener listener;
	private final Object context;

	public ListenerHolder(BoardListener listener, Object context)
	{
		this.listener = listener;
		this.context = context;
	}

	public BoardListener getListener()
	{
		return listener;
	}

	public Object getContext()
	{
		return context;
	}
}
