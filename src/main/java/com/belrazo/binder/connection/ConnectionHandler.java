package com.belrazo.binder.connection;

import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.ClientResponse;

/**
 * Receives one socket's events and hands them to its ConnectionManager on the reactor thread, so
 * the manager's state is only touched there. Stream handlers (capture) override the on* hooks and
 * have no manager.
 */
public class ConnectionHandler
{
	private static final TagLogger log = TagLogger.forClass(ConnectionHandler.class);

	protected final ConnectionManager manager;

	public ConnectionHandler(ConnectionManager manager)
	{
		this.manager = manager;
	}

	private void post(final String name, final Runnable work)
	{
		if (manager == null)
		{
			return;
		}
		NamedReactorEvent event = new NamedReactorEvent(name)
		{
			@Override
			public void run()
			{
				work.run();
			}
		};
		if (Reactor.getInstance().isReactorThread())
		{
			event.run();
		}
		else
		{
			Reactor.getInstance().postEvent(event);
		}
	}

	/** The socket is open. */
	public void onConnected()
	{
		onOpen();
	}

	/** The socket closed or failed. */
	public void onDisconnected()
	{
		onClose();
	}

	/** A binary frame arrived. */
	public void onMessage(byte[] message)
	{
		onData(message);
	}

	public void onOpen()
	{
		final ConnectionHandler handler = this;
		post("onConnect", new Runnable()
		{
			@Override
			public void run()
			{
				manager.onConnect(ConnectionManager.ConnectionState.OPEN, handler);
			}
		});
	}

	public void onClose()
	{
		final ConnectionHandler handler = this;
		post("onDisconnect", new Runnable()
		{
			@Override
			public void run()
			{
				manager.onDisconnect(ConnectionManager.ConnectionState.CLOSE, handler);
			}
		});
	}

	public void onTimeout()
	{
		final ConnectionHandler handler = this;
		post("onTimeout", new Runnable()
		{
			@Override
			public void run()
			{
				manager.onDisconnect(ConnectionManager.ConnectionState.READ_TIMEOUT, handler);
			}
		});
	}

	/** Text frames carry nothing for the session. */
	public void onMessage(String message)
	{
	}

	/** Parses a server response and gives it to the manager; a frame that does not parse is dropped. */
	public void onData(byte[] data)
	{
		final ClientResponse packet;
		try
		{
			packet = ClientResponse.parseFrom(data);
		}
		catch (Exception e)
		{
			log.errorWithThrowable("bad packet, length=" + (data == null ? 0 : data.length), e);
			return;
		}
		final ConnectionHandler handler = this;
		post("onPacket", new Runnable()
		{
			@Override
			public void run()
			{
				manager.onPacket(packet, handler);
			}
		});
	}

	public void onPong(String message)
	{
		final ConnectionHandler handler = this;
		post("onPong", new Runnable()
		{
			@Override
			public void run()
			{
				manager.updateLastRecv(handler);
			}
		});
	}

	public void onProxyAuthFailed()
	{
		final ConnectionHandler handler = this;
		post("onProxyAuthFailed", new Runnable()
		{
			@Override
			public void run()
			{
				manager.onProxyAuthFailed(ConnectionManager.ConnectionState.ERROR, handler);
			}
		});
	}
}
