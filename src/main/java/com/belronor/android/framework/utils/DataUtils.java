package com.belronor.android.framework.utils;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataUtils {


  /**
   * Pair whose fields are declared non-null. hashCode dereferences both, so a null field throws
   * there.
   */
  public static class NNPair<F, S> {
    /** Nullity not allowed */
    @NonNull public final F first;
    /** Nullity not allowed */
    @NonNull public final S second;

    public NNPair(@NonNull F first, @NonNull S second) {
      this.first = first;
      this.second = second;
    }


    /**
     * <p>Convenience method for creating an appropriately typed pair.</p>
     * @param a the first object in the Pair
     * @param b the second object in the pair
     * @return a Pair that is templatized with the types of a and b
     */
    @NonNull
    public static <A, B> Pair<A, B> create(@NonNull A a, @NonNull B b) {
      // Returns a support Pair, not an NNPair, so NNPair.equals is false when comparing against
      // it.
      return new Pair<A, B>(a, b);
    }

    private static boolean objectsEqual(Object a, Object b) {
      return a == b || (a != null && a.equals(b));
    }

    /**
     * <p>Compares the two objects for equality.</p>
     *
     * @param o the object to compare to
     * @return <code>true</code> iff the first and second fields are equal
     */
    @Override
    public boolean equals(Object o) {
      // Type arguments are not checked, so any two NNPairs with equal fields are equal.
      if (!(o instanceof NNPair)) {
        return false;
      }
      NNPair<?, ?> p = (NNPair<?, ?>) o;
      return objectsEqual(p.first, first) && objectsEqual(p.second, second);
    }

    /**
     * <p>Compute a hash code using the hash codes of the underlying objects</p>
     *
     * @return a hashcode of the Pair
     */
    @Override
    public int hashCode() {
      // XOR makes (a, b) and (b, a) hash alike, and a pair of two equal values hashes to 0.
      return first.hashCode() ^ second.hashCode();
    }

    @Override
    public String toString() {
      // For example, ("x", 2) gives "NNPair{x 2}".
      return "NNPair{" +
              "" + first +
              " " + second +
              "}";
    }
  }

  public static class array {
	  public static <E> boolean inRange(int i, E[] array) {
		  // A null array gives false. For length 3, indices 0 to 2 give true, and -1 or 3 give
		  // false.
		  return (array != null) && (i >= 0 && i < array.length);
	  }
  }

  public static class list {
	  public static <E> boolean inRange(int i, List<E> list) {
		  // A null list gives false. Valid indices run from 0 to size - 1.
		  return (list != null) && (i >= 0 && i < list.size());
	  }
  }

  public static class map {

	  /**
	   * Method to easy get value from Map with default value if key was not found.
	   *
	   * @param map Map from were the key value should be taken.
	   * @param key Key part for Map.
	   * @param defaultValue Value what should be returned in case if key can't be found.
	   * @return Value from Map or default value if key doesn't exist in Map.
	   */
	  public static <E> E get(@NonNull Map<String, E> map, String key, E defaultValue) {
		  // A key present but mapped to null returns null, not the default.
		  return map.containsKey(key) ? map.get(key) : defaultValue;
	  }

	  /**
	   * Method to easy puts List values in a Map.
	   * Is helpful if Map implementation is used for List<> elements storing with unique keys.
	   *
	   * @param key Key part for Map.
	   * @param value Value what should be added to List already stored in a Map with current key.
	   * @return List of values associated with this key.
	   */
	  public static <E> List<E> putList(@NonNull Map<String, List<E>> map,
	                                    @NonNull String key,
	                                    E value) {
		  // Creates the list on the first value for a key. Duplicate values are kept, and the
		  // returned list is the one stored in the map.
		  List<E> listForKey = map.get(key);
		  if (null == listForKey) {
			  listForKey = new ArrayList<>();
			  map.put(key, listForKey);
		  }
		  listForKey.add(value);
		  return listForKey;
	  }
  }

}
