/*
 * Holds two values of any types as one object whose equality and hash come from both values, so a
 * pair can serve as a map key or set member.
 */
package com.velvera.ssm.common;

import java.io.Serializable;
import java.util.Objects;

public class Pair<F, S> implements Serializable {

    private static final long serialVersionUID = 1L;

    private F mFirst;
    private S mSecond;

    public Pair(F aFirst, S aSecond) {
        mFirst = aFirst;
        mSecond = aSecond;
    }

    public F getFirst() {
        return mFirst;
    }

    public S getSecond() {
        return mSecond;
    }

    @Override
    public boolean equals(Object aObj) {
        // The instanceof test also rejects null. Type arguments are erased, so pairs with
        // different declared types are equal when they hold equal values.
        if (!(aObj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) aObj;
        return Objects.equals(mFirst, other.mFirst) && Objects.equals(mSecond, other.mSecond);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal pairs hash alike, including pairs with null members.
        return Objects.hash(mFirst, mSecond);
    }

    @Override
    public String toString() {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
