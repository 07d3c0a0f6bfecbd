/*
 * Builds new insertion-ordered sets from two collections without changing either input. Order
 * follows aFirst first, then the new elements of aSecond.
 */
package com.velvera.ssm.common;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtil {

    private SetUtil() {
    }

    /** Every element of either collection, once, in first-seen order. */
    public static <T> Set<T> union(Collection<? extends T> aFirst, Collection<? extends T> aSecond) {
        Set<T> result = new LinkedHashSet<>(aFirst);
        result.addAll(aSecond);
        return result;
    }

    /** The elements of aFirst that are not in aSecond. */
    public static <T> Set<T> difference(Collection<? extends T> aFirst, Collection<? extends T> aSecond) {
        Set<T> result = new LinkedHashSet<>(aFirst);
        // Duplicates in aFirst are already collapsed; for example, [a,b,a] minus [b] gives [a].
        result.removeAll(aSecond);
        return result;
    }
}
