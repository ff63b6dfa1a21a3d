package com.hp.systinet.lang;

/**
 * Callback taking one parameter and returning a result.
 *
 * @param <R> type of the result
 * @param <P> type of the parameter
 */
public interface ExecutableParametrized<R, P> {

    /**
     * Runs the callback.
     * @param param the parameter
     * @return the result
     */
    R execute(P param);
}
