/*
 * Fans Android lifecycle events out to a set of registered Pangea observers, so one registration
 * on a Lifecycle drives them all. ON_CREATE maps to start, ON_START to resume, ON_STOP to pause
 * and ON_DESTROY to destroy. Each event is forwarded to every attached observer, in the set's
 * unspecified order.
 */
package com.weather.pangea.lifecycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.annotation.RestrictTo;

import com.weather.pangea.internal.Preconditions;

import java.util.Collection;
import java.util.HashSet;

import net.jcip.annotations.NotThreadSafe;

/**
 * Implementation of {@link LifecycleObserver} suitable to manage other
 * {@link PangeaLifecycleObserver}
 */
@NotThreadSafe
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class PangeaLifecycleCompositeObserver implements LifecycleObserver, PangeaLifecycleObserver {
  /**
   * A HashSet, so attaching the same observer twice keeps one entry, and that observer is called
   * once per event.
   */
  private final Collection<PangeaLifecycleObserver> observers = new HashSet<>();

  public void attachObserver(final PangeaLifecycleObserver observer) {
    observers.add(Preconditions.checkNotNull(observer, "observer can not be null"));
  }

  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  public void destroy() {
    // Attaching or detaching from inside a callback changes the set during this loop, and
    // HashSet's iterator rejects that with ConcurrentModificationException; the other forwarding
    // loops work the same way.
    for (final PangeaLifecycleObserver observer : observers) {
      observer.destroy();
    }
  }

  public void detachObserver(final PangeaLifecycleObserver observer) {
    observers.remove(observer);
  }

  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void pause() {
    for (final PangeaLifecycleObserver observer : observers) {
      observer.pause();
    }
  }

  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void resume() {
    for (final PangeaLifecycleObserver observer : observers) {
      observer.resume();
    }
  }

  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void start() {
    for (final PangeaLifecycleObserver observer : observers) {
      observer.start();
    }
  }
}
