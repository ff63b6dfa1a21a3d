package com.hp.systinet.platform.persistence.dao.sdm.artifact.impl;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.jdbc.ReturningWork;

/**
 * Plain JDBC on the connection of the current Hibernate session: the DAOs of this package keep their rows in
 * tables of their own, without entity mappings.
 */
abstract class SqlSupport {

    protected SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /**
     * Runs a query; each row is an array of its column values (BLOBs as byte[]).
     */
    protected List<Object[]> query(final String sql, final Object... params) {
        return sessionFactory.getCurrentSession().doReturningWork(new ReturningWork<List<Object[]>>() {
            public List<Object[]> execute(Connection connection) throws SQLException {
                PreparedStatement ps = prepare(connection, sql, params);
                try {
                    ResultSet rs = ps.executeQuery();
                    int columns = rs.getMetaData().getColumnCount();
                    List<Object[]> rows = new ArrayList<Object[]>();
                    while (rs.next()) {
                        Object[] row = new Object[columns];
                        for (int i = 0; i < columns; i++) {
                            Object value = rs.getObject(i + 1);
                            if (value instanceof Blob) {
                                Blob blob = (Blob) value;
                                value = blob.getBytes(1, (int) blob.length());
                            }
                            row[i] = value;
                        }
                        rows.add(row);
                    }
                    return rows;
                } finally {
                    ps.close();
                }
            }
        });
    }

    /**
     * Runs an insert, update or delete; returns the number of rows changed.
     */
    protected int update(final String sql, final Object... params) {
        return sessionFactory.getCurrentSession().doReturningWork(new ReturningWork<Integer>() {
            public Integer execute(Connection connection) throws SQLException {
                PreparedStatement ps = prepare(connection, sql, params);
                try {
                    return Integer.valueOf(ps.executeUpdate());
                } finally {
                    ps.close();
                }
            }
        });
    }

    /**
     * @return the first column of the first row, null when there is no row
     */
    protected Object single(String sql, Object... params) {
        List<Object[]> rows = query(sql, params);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * @return the next value of the sequence
     */
    protected Long nextId(String sequence) {
        return ((Number) single("SELECT NEXT VALUE FOR " + sequence)).longValue();
    }

    /**
     * @return "?, ?, ..." with one placeholder per element (at least one)
     */
    protected static String in(Collection<?> values) {
        StringBuilder sb = new StringBuilder("?");
        for (int i = 1; i < values.size(); i++) {
            sb.append(", ?");
        }
        return sb.toString();
    }

    /**
     * @return the elements as strings (for uuids in IN lists)
     */
    protected static Object[] strings(Collection<?> values) {
        Object[] result = new Object[values.size()];
        int i = 0;
        for (Object value : values) {
            result[i++] = (value != null) ? value.toString() : null;
        }
        return result;
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) params[i]);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }
}
