package com.hp.systinet.persistence.dao.selection;

import java.io.Serializable;

/**
 * A page of a result list: the index of its first item and the number of items.
 */
public class Pagination implements Serializable {

    private static final long serialVersionUID = 3954172030416338451L;

    private final int first;
    private final int count;

    public Pagination(final int first, final int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }
}
