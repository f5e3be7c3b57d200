package com.belrazo.binder.connection;

/**
 * Reactor event that carries the name shown in the reactor's slow-run logs.
 */
public abstract class NamedReactorEvent implements ReactorEvent
{
	private final String name;

	public NamedReactorEvent(String name)
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}
}
