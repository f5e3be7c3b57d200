package com.belrazo.binder.util.callback;

import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.connection.TimerTask2;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticks every registered Tickable once a second on the reactor thread, from the first add until
 * stop().
 */
public class TickableRegistry {
    static final long INTERVAL = 1000;

    private final List<Tickable> tickables = new ArrayList<Tickable>();
    private TimerTask2 timer = null;

    public void add(Tickable tickable) {
        synchronized (tickables) {
            if (!tickables.contains(tickable)) {
                tickables.add(tickable);
            }
            if (timer == null) {
                timer = new TimerTask2("TickableRegistry", INTERVAL, 0) {
                    @Override
                    public void onFire() {
                        tickAll();
                    }
                };
                Reactor.getInstance().addTimer(timer);
            }
        }
    }

    public void remove(Tickable tickable) {
        synchronized (tickables) {
            tickables.remove(tickable);
        }
    }

    public void stop() {
        synchronized (tickables) {
            if (timer != null) {
                Reactor.getInstance().removeTimer(timer);
                timer = null;
            }
        }
    }

    void tickAll() {
        List<Tickable> copy;
        synchronized (tickables) {
            copy = new ArrayList<Tickable>(tickables);
        }
        for (Tickable t : copy) {
            t.tick();
        }
    }
}
