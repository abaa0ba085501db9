/*
 * ArrayList with null-tolerant static helpers and first/last accessors that return a
 * caller-supplied default when the list is empty. The static overloads also return the default
 * when the list itself is null.
 */
package com.belronor.mapsdk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ArrayListEx< E >
    extends ArrayList< E > {

    public ArrayListEx( int initialCapacity ) {
        super( initialCapacity );
    }

    public ArrayListEx( Collection< ? extends E > c ) {
        super( c );
    }

    public static < E > boolean equals( List< E > a, List< E > b ) {
        // Two nulls, or the same reference, compare as equal. If only one side is null the result
        // is false; otherwise List.equals compares the elements in order.
        return a == b || ( a != null && b != null && a.equals( b ) );
    }

    public static < E > E first( ArrayListEx< E > list, E defaultValue ) {
        return ( list != null ) ? list.first( defaultValue ) : defaultValue;
    }

    public static < E > E last( ArrayListEx< E > list, E defaultValue ) {
        return ( list != null ) ? list.last( defaultValue ) : defaultValue;
    }

    public static < E > int size( ArrayListEx< E > list, int defaultValue ) {
        return ( list != null ) ? list.size() : defaultValue;
    }

    @SuppressWarnings( "unchecked" )
    public < E > E first( E defaultValue ) {
        return !isEmpty() ? ( E ) get( 0 ) : defaultValue;
    }

    @SuppressWarnings( "unchecked" )
    public < E > E last( E defaultValue ) {
        return !isEmpty() ? ( E ) get( size() - 1 ) : defaultValue;
    }
}
