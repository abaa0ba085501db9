package com.belronor.mapsdk.util;

import java.util.Comparator;

public final class ObjUtils {

    private ObjUtils() {
    }

    public static int compareTo(String a, String b) {
        // A null a sorts before b, a non-null a sorts after a null b, and two nulls are equal.
        return ((a != null) && (b != null)) ? a.compareTo(b) : ((a == null) ? ((b == null) ? 0 : -1) : 1);
    }

    public static boolean equals(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static <TT> boolean equals(TT a, TT b, Comparator<? super TT> cmp) {
        // The comparator is called only on two non-null values; a result of 0 means equal.
        return (a == b) || ((a != null) && (b != null) && (cmp.compare(a, b) == 0));
    }

    public static int hashCode(Object o) {
        // Null hashes to 0.
        return (o == null) ? 0 : o.hashCode();
    }
}
