package com.hp.systinet.lang;

import java.io.Serializable;

/**
 * Mutable pair of two values, equal to another pair holding equal values.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Pair<F, S> implements Serializable {
    private static final long serialVersionUID = 6425880718465498934L;

    private F first;

    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return eq(first, other.first) && eq(second, other.second);
    }

    public int hashCode() {
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
