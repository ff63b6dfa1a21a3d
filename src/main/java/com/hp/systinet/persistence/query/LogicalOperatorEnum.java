package com.hp.systinet.persistence.query;

/**
 * Logical operator joining query conditions; the constant name is the SQL keyword.
 */
public enum LogicalOperatorEnum {
    AND,
    OR
}
