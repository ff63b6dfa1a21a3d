package com.hp.systinet.lang;

import java.io.Serializable;

/**
 * Immutable triplet of three values, equal to another triplet holding equal values.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 * @param <C> type of the third value
 */
public class Triplet<A, B, C> implements Serializable {
    private static final long serialVersionUID = -2281795441286418410L;

    private final A first;

    private final B second;

    private final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Triplet)) {
            return false;
        }
        Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) o;
        return eq(first, other.first) && eq(second, other.second) && eq(third, other.third);
    }

    public int hashCode() {
        int h = first == null ? 0 : first.hashCode();
        h = 31 * h + (second == null ? 0 : second.hashCode());
        return 31 * h + (third == null ? 0 : third.hashCode());
    }

    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
