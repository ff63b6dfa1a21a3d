package com.hp.systinet.persistence.query;

/**
 * Creates an instance of a bean class per row and sets each value to the bean property (setter or field)
 * named by its alias; Hibernate's AliasToBeanResultTransformer does the work.
 */
public class AliasToBeanResultTransformer extends org.hibernate.transform.AliasToBeanResultTransformer {

    private static final long serialVersionUID = -6316482311815043386L;

    public AliasToBeanResultTransformer(final Class<?> resultClass) {
        super(resultClass);
    }
}
