/*
 * Wraps one process-wide Otto bus through which meet events reach subscribers such as MeetManager.
 * Otto routes each posted event to @Subscribe methods whose parameter type matches the event
 * class. Every event carries an int type code plus optional data, and some subclasses add untyped
 * payload fields that receivers cast.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.board.CallParticipant;

import java.util.ArrayList;

public final class MeetEventBus {
  /**
   * Otto's no-argument Bus enforces main-thread use, so posting and registering must happen on the
   * main thread.
   */
  private static final com.squareup.otto.Bus eventBus = new com.squareup.otto.Bus();
  /**
   * Tracks registered objects so each is registered at most once, and unregister skips objects
   * that were never registered; matching uses equals.
   */
  private static ArrayList<Object> pendingSubscribers = new ArrayList<>();

  private static com.squareup.otto.Bus getBus() {
    return eventBus;
  }

  public static void postEvent(Object event) {
    getBus().post(event);
  }

  public static void register(Object object) {
    if (pendingSubscribers.indexOf(object) == -1) {
      getBus().register(object);
      pendingSubscribers.add(object);
    }
  }

  public static void unregister(Object object) {
    if (pendingSubscribers.indexOf(object) != -1) {
      getBus().unregister(object);
      pendingSubscribers.remove(object);
    }
  }

  private static class MeetEventBase {
    private Object data;
    private int type;


    public void setData(Object o) {
      data = o;
    }

    public Object getData() {
      return data;
    }

    public int getType() {
      return type;
    }

    /**
     * Type codes are plain ints whose meaning lives with the subscribers that switch on them.
     */
    protected MeetEventBase(int t) {
      type = t;
    }
  }

  public static class MeetLifecycleEvent extends MeetEventBase {
    public MeetLifecycleEvent(int t) {
      super(t);
    }
  }

  public static class MeetStatusEvent extends MeetEventBase {
    public MeetStatusEvent(int t) {
      super(t);
    }
  }

  public static class MeetCallEvent extends MeetEventBase {
    public MeetCallEvent(int t) {
      super(t);
    }
  }

  public static class MeetBoardEvent extends MeetEventBase {
    public Object payloadA;
    public Object payloadB;

    public MeetBoardEvent(int t) {
      super(t);
    }
  }

  public static class MeetShareEvent extends MeetEventBase {
    public Object payloadA;
    public Object payloadB;
    public Object payloadC;

    public MeetShareEvent(int t) {
      super(t);
    }
  }

  public static class MeetSelfEvent extends MeetEventBase {
    public MeetSelfEvent(int t) {
      super(t);
    }
  }

  // Meet attendee related events
  public static class MeetRosterEvent extends MeetEventBase {
    public CallParticipant meetUser;
    public Object payload;

    public MeetRosterEvent(int t) {
      super(t);
    }
  }
}
