/*
 * Tracks delivery of sequenced packets over an XMPPConnection, using two daemon threads and three
 * static queues that every instance shares. Packets handed to addResend wait in resendQueue. The
 * resend thread drops each packet whose seq appears in recvAckQueue, which recvAck fills from
 * AckReader. Otherwise it rewrites the packet through AckWriter once resend_time has passed, and
 * reports it to the ReSendLisener when its retries run out. Seqs of received frames go into
 * sendAckQueue, and the ack thread writes them out as acks. init or reconnect starts the threads,
 * and shutdown sets done, which ends both loops.
 */
package org.jivesoftware.smack;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.AckPacket;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class AckManager {
	private XMPPConnection connection;
	/**
	 * Milliseconds a queued packet waits after its last send before it is due again; the
	 * constructor sets 20000.
	 */
	int resend_time;
	/**
	 * Resends allowed after the first send; the constructor sets 3, so a packet is written at most
	 * four times.
	 */
	int resend_retry;

	public interface ReSendLisener{
		public void notifyResendError(String packet);
	}

	/**
	 * Receives packets whose retries are used up; while it is null, failures are only printed.
	 */
	ReSendLisener resendLisener;

	/**
	 * Set by init, reconnect and a RESULT AckPacket; addResend(String,int) queues nothing while it
	 * is false.
	 */
	private boolean ackEnable = false;

	/**
	 * One tracked outgoing packet: the text to rewrite, its seq, the time of its last send in
	 * milliseconds and the resends it has left.
	 */
	public static class ResendPacket{
		public ResendPacket(String packet,int seq,long time,int retry){
			this.packet = packet;
			this.time = time;
			this.seq = seq;
			this.retry = retry;
		}
		@Override
		public String toString(){
			return "ResendPacket [seq=" + seq
			+ ", retry=" + retry + ", time=" + time  + ", packet=" + packet + "]";
		}
		String packet;
		long time;
		int seq;
		int retry;
	}
	
	
	// Ack Queue
    static BlockingQueue<Integer> sendAckQueue = new ArrayBlockingQueue<Integer>(500, true);
    /**
     * Seqs the peer has acknowledged, filled by recvAck and consumed by the resend loop; it is
     * static and shared like sendAckQueue above it, which holds seqs this side still has to
     * acknowledge.
     */
    static BlockingQueue<Integer> recvAckQueue = new ArrayBlockingQueue<Integer>(500, true);
    
    /**
     * A plain LinkedList, not thread-safe; adds and polls are made while holding its monitor.
     */
    static Queue<ResendPacket> resendQueue = new LinkedList<ResendPacket>();
    

	/**
	 * Registered for AckPacket stanzas only; a RESULT switches ack mode on.
	 */
	private class AckPacketListener implements PacketListener {
        public AckPacketListener() {
        }

        @Override
        public void processPacket(Packet packet) {
        	if(packet !=null && ((AckPacket) packet).getType() == IQ.Type.RESULT)
        		ackEnable = true;
				// The notify runs for every packet delivered here, whatever its type, and wakes
				// one thread waiting on the manager's monitor.
				synchronized (AckManager.this) {
					AckManager.this.notify();
				}

        }

    }
	
	AckWriter writer;
	AckReader reader;

	Thread ackThread;
    Thread resendThread;
    
	AckManager(XMPPConnection connection) {
		super();
		this.connection = connection;
		this.resend_retry = 3;
		this.resend_time = 20*1000;
	}

	/**
	 * Stop flag read by the resend loop, the ack loop and both sendAck overloads; shutdown sets
	 * it, and init and reconnect clear it.
	 */
	boolean done = false;
	
	public void shutdown(){
		System.out.println("---------------AckManager shutdown-------------");
		done = true;
		this.ackEnable = false;
		if(this.writer != null)
			writer.shutdown();
		if(this.reader != null)
			reader.shutdown();
	}
	
	public boolean getEnable(){
		return ackEnable;
	}
	
	/**
	 * Called after the connection is rebuilt; each call registers one more AckPacketListener,
	 * installs the new writer and reader, marks both as reconnecting and starts new threads when
	 * enable is true.
	 */
	public void reconnect(AckWriter writer, AckReader reader,boolean enable){
		// add ack support
		PacketTypeFilter filter = new PacketTypeFilter(AckPacket.class);
		this.connection
				.addPacketListener(new AckPacketListener(), filter);
		this.writer =writer;
		this.reader =reader;
		this.done = false;
		this.ackEnable = enable;
		
		this.writer.setReconnect(true);
		this.reader.setReconnect(true);
		this.startup(enable);
	}
	
	/**
	 * 
	 * clean resend queue
	 * 
	 */
	private void cleanResendQueue() {
		// Drains every pending packet once; packets whose seq was acked consume that ack, and the
		// rest are reported as failed without a resend.
		for (; !resendQueue.isEmpty();) {
			ResendPacket data = nextResend();
			if (data == null)
				continue;
			
			if (recvAckQueue.contains(data.seq)) {
				recvAckQueue.remove(data.seq);
			} else {
				System.out.println("send failed:" + data.seq + " body:"
						+ data.packet);
				if (resendLisener != null) {
					resendLisener.notifyResendError(data.packet);
				} else {
					System.out
							.println("################resendLisener null##############");
				}
			}
		}
	}
	
	private void startup(boolean enable){
		// Settles packets left over from an earlier session before any new thread takes over.
		this.cleanResendQueue();
		this.ackEnable = enable;
		if (this.ackEnable) {
			// Each new thread is stored in a field, and a running loop compares its own Thread
			// with that field, so replacing the fields makes threads from an earlier startup leave
			// their loops.
			ackThread = new Thread() {
				@Override
				public void run() {
					sendAck(this);
				}
			};

			resendThread = new Thread() {
				@Override
				public void run() {
					resend(this);
				}
			};

			resendThread.setDaemon(true);
			ackThread.setDaemon(true);

			ackThread.start();
			resendThread.start();
			
			
			// The writer and reader switch to ack mode only after both threads are running.
			writer.startAckModel(this);
			reader.startAckModel(this);
		}
	}

	/**
	 * Same setup as reconnect, except that it always enables ack mode, so it returns true.
	 */
	public boolean init(AckWriter writer,AckReader reader) {
		// add ack support
		PacketTypeFilter filter = new PacketTypeFilter(AckPacket.class);
		this.connection
				.addPacketListener(new AckPacketListener(), filter);
		
		this.writer = writer;
		this.reader = reader;
		done = false;
		ackEnable = true;
		
		this.startup(ackEnable);
		System.out.println("init finish");
		return ackEnable;
	}
	
	
	public void recvAck(int seq) {
		// Holding the queue's monitor keeps one call's poll and second offer from interleaving
		// with another recvAck.
		synchronized (recvAckQueue) {
			// When the queue is full the oldest ack is dropped to make room.
			if (!recvAckQueue.offer(seq)) {
				recvAckQueue.poll();
				recvAckQueue.offer(seq);
			}
		}
	}

	/**
	 * resend,sleep
	 */
	final void resend(Thread thiz) {
		
		System.out.println("--------------------------resend begin-------------------------" + Thread.currentThread().getId());
		
		// A thread whose identity no longer matches resendThread stops; only the current
		// thread runs cleanResendQueue on the way out.
		for (;!done && resendThread == thiz;) {
			
			// nextResend returns null on an empty queue, and the isEmpty check then ends this
			// inner loop.
			for (; !done && !resendQueue.isEmpty();) {
				ResendPacket data = nextResend();
				if (data == null)
					continue;

				if (recvAckQueue.contains(data.seq)){
					System.out.println("recv ack:" + data.seq + " body:"
						+ data.packet);
					recvAckQueue.remove(data.seq);
					continue;
				}

                long now = System.currentTimeMillis();
                // Due check. Example: a packet sent at t=0 and examined at t=5000 ms gives 5000 <
                // 20000, so it goes back to the tail and this pass ends until after the one-second
                // sleep.
                if ( (now - data.time) < resend_time) {
                    addResend(data);
                    break;
                }

				// Post-decrement: with resend_retry 3, the packet is resent at about 20, 40 and 60
				// s; at about 80 s its retry is 0, the test fails and the packet is reported.
				boolean retry = data.retry-- > 0;
				if (retry) {
					try {
						System.out.println("resend packet:" + data.seq + " body:"
								+ data.packet);
						// The packet is requeued with a fresh time before the write, so it stays
						// tracked even if the write throws.
						data.time = now;
						addResend(data);
                        this.writer.write(data.packet,data.seq);
					} catch (Exception e) {
						e.printStackTrace();
                        // An IOException is passed to the connection's packet reader as a
                        // connection error, and the pass ends.
                        if( e instanceof IOException && this.connection != null && this.connection.packetReader != null) {
                            this.connection.packetReader.notifyConnectionError( e);
                            break;
                        }
					}
				} else {
					System.out.println("send failed:" + data.seq + " body:"
							+ data.packet);
                    // A packet of a single space counts as a keep-alive; running out of retries on
                    // it raises a connection error instead of reaching the listener.
                    if(data.packet.equals(" ") && this.connection != null && this.connection.packetReader != null) {
                        this.connection.packetReader.notifyConnectionError( new Exception("send keepAlive failed"));
                        break;
                    } else if (resendLisener != null)
						resendLisener.notifyResendError(data.packet);
					else
						System.out
								.println("################resendLisener null##############");
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	// Only the thread that is still current drains the queue when it stops.
    	if (resendThread == thiz)
    		cleanResendQueue();
    	System.out.println("--------------------------resend end-------------------------" + Thread.currentThread().getId());
	}

	public void notifyResendError(String packet){
		if(resendLisener != null)
			resendLisener.notifyResendError(packet);
		else
			System.out.println("################resendLisener null##############");
	}
	
	/**
	 * Stamps the current time and the default retry count on the new entry.
	 */
	public void addResend(String packet,int seq){
		if(ackEnable)
			this.addResend(new ResendPacket(packet, seq, System.currentTimeMillis(), this.resend_retry));
	}
	
	
	public void addResend(ResendPacket packet) {
		try {
			System.out.println("add resendQueue size: " + resendQueue.size()+" seq:"+packet.seq+" body:"+packet.packet);
			synchronized (resendQueue) {
				resendQueue.add( packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Wakes any thread waiting on resendQueue's monitor; this step is skipped when the add
		// threw.
		synchronized (resendQueue) {
			resendQueue.notifyAll();
		}
	}

	/**
	 * Returns the next packet, or null once the queue is empty or poll throws.
	 */
	private ResendPacket nextResend() {
		ResendPacket packet = null;
		for (; true;) {
			try {
				synchronized (resendQueue) {
	                packet = resendQueue.poll();
				}
				if( packet != null)
					return packet;
			} catch (Exception e1) {
				e1.printStackTrace();
				break;
			}
			
			try {
				synchronized (resendQueue) {
					if (resendQueue.isEmpty())
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		return packet;
	}

	public void sendAck(List<Integer> list) {
		if (!done && list != null && !list.isEmpty()) {
			try {
				System.out.println("push send ack:" + list);
				// addAll goes through add, which throws IllegalStateException once the 500 slots
				// are full; seqs added before that point stay queued.
				sendAckQueue.addAll(list);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			synchronized (sendAckQueue) {
				sendAckQueue.notifyAll();
			}
		}
	}

	public void sendAck(int seq) {
		if (!done) {
			try {
				System.out.println("push send ack:" + seq);
				// put blocks while the queue is full.
				sendAckQueue.put(seq);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			synchronized (sendAckQueue) {
				sendAckQueue.notifyAll();
			}
		}
	}
	
	/**
	 * Polls, and when the queue is empty waits on its monitor until a sendAck call runs notifyAll;
	 * returns null only once done is set.
	 */
	private Integer nextAck(){
		Integer ack = null;
		for(;!done;){
			ack = sendAckQueue.poll();
			if (ack != null) {
				break;
			}
			
			try {
				synchronized (sendAckQueue) {
					sendAckQueue.wait();
				}
			} catch (InterruptedException e) {   
                continue;
            } 
		}
		return ack;
	}

	private void sendAck(Thread thiz) {
		
		for (; !done && ackThread == thiz;) {
			Integer ack = nextAck();
			if (ack != null) {
				try {
					// Acks are written while holding the manager's monitor, the same monitor the
					// ack listener notifies on.
					synchronized (AckManager.this) {
						System.out.println("send ack:" + ack);
						writer.writeAck(ack);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
