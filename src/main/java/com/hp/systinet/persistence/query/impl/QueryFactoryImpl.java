package com.hp.systinet.persistence.query.impl;

import com.hp.systinet.persistence.query.QueryFactory;

import org.hibernate.SQLQuery;
import org.hibernate.SessionFactory;

/**
 * Creates native SQL queries on the session of the current transaction.
 */
public class QueryFactoryImpl implements QueryFactory {

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @SuppressWarnings({"rawtypes", "deprecation"})
    public SQLQuery createSqlQuery(String sql) {
        return sessionFactory.getCurrentSession().createSQLQuery(sql);
    }
}
