package com.hp.systinet.platform.persistence.impl;

import com.hp.systinet.persistence.query.QueryFactory;
import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.persistence.query.ResultTupleTransformer;
import com.hp.systinet.platform.persistence.DbQueryExecutor;
import com.hp.systinet.platform.persistence.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * Runs the queries of QueryBuilders and scrolls through their rows (forward only). The cursor lives as long as
 * the caller's transaction: when the call itself had to start the transaction (no caller transaction), the
 * rows are read before it ends and the iterator gives them from memory.
 */
@Transactional
public class DbQueryExecutorImpl implements DbQueryExecutor {

    private QueryFactory queryFactory;

    public void setQueryFactory(QueryFactory queryFactory) {
        this.queryFactory = queryFactory;
    }

    @SuppressWarnings("rawtypes")
    public <T> ResultIterator<T> iterateMultiResultQuery(QueryBuilder queryBuilder, ResultTupleTransformer<T> transformer) {
        Query query = queryBuilder.buildQuery(queryFactory);
        ResultIterator<T> scroll = new ScrollResultIterator<T>(query.scroll(ScrollMode.FORWARD_ONLY), transformer);
        if (!TransactionAspectSupport.currentTransactionStatus().isNewTransaction()) {
            return scroll;
        }
        List<T> rows = new ArrayList<T>();
        try {
            while (scroll.hasNext()) {
                rows.add(scroll.next());
            }
        } finally {
            scroll.close();
        }
        return new ListResultIterator<T>(rows.iterator());
    }

    /** Transforms the rows of an open scroll; close() closes the scroll. */
    private static class ScrollResultIterator<T> implements ResultIterator<T> {
        private final ScrollableResults results;
        private final ResultTupleTransformer<T> transformer;
        private Boolean nextRow;

        ScrollResultIterator(ScrollableResults results, ResultTupleTransformer<T> transformer) {
            this.results = results;
            this.transformer = transformer;
        }

        public boolean hasNext() {
            if (nextRow == null) {
                nextRow = Boolean.valueOf(results.next());
            }
            return nextRow.booleanValue();
        }

        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            nextRow = null;
            return transformer.transformTuple(results.get());
        }

        public void close() {
            results.close();
        }
    }

    /** Gives rows already read. */
    private static class ListResultIterator<T> implements ResultIterator<T> {
        private final Iterator<T> rows;

        ListResultIterator(Iterator<T> rows) {
            this.rows = rows;
        }

        public boolean hasNext() {
            return rows.hasNext();
        }

        public T next() {
            return rows.next();
        }

        public void close() {
        }
    }
}
