/*
 * Passes a presence map, held as a raw Map, to the wrapped listener's onPresenceChanged when run.
 */
package com.belrazo.binder;

import java.util.Map;

class MapRunnable implements Runnable {
  final MainThreadListener owner;
  final Map map;

  MapRunnable(MainThreadListener owner, Map map) {
    this.owner = owner;
    this.map = map;
  }

  @Override
  public void run() {
    owner.listener.onPresenceChanged(map);
  }
}
