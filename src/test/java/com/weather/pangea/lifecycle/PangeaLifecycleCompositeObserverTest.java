/*
 * Checks that a composite observer forwards start, resume, pause and destroy to each attached
 * observer once and in order, even when that observer was attached twice, and that it skips an
 * observer that was detached.
 */
package com.weather.pangea.lifecycle;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PangeaLifecycleCompositeObserverTest {

    /**
     * Records the name of each lifecycle call in the order it arrives.
     */
    private static final class Recording implements PangeaLifecycleObserver {
        final List<String> calls = new ArrayList<>();

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void resume() {
            calls.add("resume");
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void destroy() {
            calls.add("destroy");
        }
    }

    @Test
    public void lifecycleReachesEachAttachedObserverOnce() {
        PangeaLifecycleCompositeObserver composite = new PangeaLifecycleCompositeObserver();
        Recording attached = new Recording();
        Recording detached = new Recording();
        composite.attachObserver(attached);
        // Attaching the same observer a second time must not make it hear each call twice.
        composite.attachObserver(attached);
        composite.attachObserver(detached);
        composite.detachObserver(detached);

        composite.start();
        composite.resume();
        composite.pause();
        composite.destroy();

        assertEquals(Arrays.asList("start", "resume", "pause", "destroy"), attached.calls);
        assertEquals(0, detached.calls.size());
    }
}
