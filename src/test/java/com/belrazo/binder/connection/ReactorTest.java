package com.belrazo.binder.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reactor thread that drives the SDK's socket: posted events and timer callbacks run on it, a
 * one-shot timer (reconnect, timeouts) fires once, and a repeating one (ping, watchdog) keeps
 * firing until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactorTest {

    @Test
    public void postedEventsRunOnTheReactorThread() throws Exception {
        final AtomicReference<Boolean> onReactor = new AtomicReference<Boolean>();
        final CountDownLatch ran = new CountDownLatch(1);

        Reactor.getInstance().postEvent(new NamedReactorEvent("test") {
            @Override
            public void run() {
                onReactor.set(Reactor.getInstance().isReactorThread());
                ran.countDown();
            }
        });

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(onReactor.get());
    }

    @Test
    public void aOneShotTimerFiresOnceAndARepeatingOneUntilRemoved() throws Exception {
        final AtomicInteger once = new AtomicInteger();
        final AtomicInteger repeating = new AtomicInteger();
        TimerTask2 oneShot = new TimerTask2("once", 50, 1) {
            @Override
            public void onFire() {
                once.incrementAndGet();
            }
        };
        TimerTask2 ping = new TimerTask2("ping", 50, 0) {
            @Override
            public void onFire() {
                repeating.incrementAndGet();
            }
        };

        Reactor.getInstance().addTimer(oneShot);
        Reactor.getInstance().addTimer(ping);
        Thread.sleep(600);
        Reactor.getInstance().removeTimer(ping);
        int afterRemove = repeating.get();
        Thread.sleep(300);

        assertEquals(1, once.get());
        assertTrue("fired " + afterRemove, afterRemove >= 3);
        assertTrue(repeating.get() <= afterRemove + 1);
    }
}
