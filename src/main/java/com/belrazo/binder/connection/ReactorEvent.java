/*
 * Unit of work run on the reactor thread; getName labels it in logs.
 */
package com.belrazo.binder.connection;

public interface ReactorEvent
{
	public void run();

	public String getName();
}
