/*
 * Wraps an existing iterator as an Iterable so that a for-each loop can consume it.
 */
package com.weather.pangea.util;

import java.util.Iterator;

import net.jcip.annotations.NotThreadSafe;

/**
 * Lets a for-each loop walk an iterator, once.
 */
@NotThreadSafe
public class IteratorIterable<T> implements Iterable<T> {
    private final Iterator<T> iterator;

    public IteratorIterable(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator<T> iterator() {
        // Every call returns the same iterator, so a second loop sees only what the first left, or
        // nothing.
        return iterator;
    }
}
