/*
 * Stand-in for the GeoTools class org.geotools.data.DefaultTransaction, which is not served here.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultTransaction implements Transaction {

    private final Map<Object, State> states = new LinkedHashMap<>();

    /**
     * @param handle not kept: it only names the transaction
     */
    public DefaultTransaction(String handle) {
    }

    @Override
    public void putState(Object key, State state) {
        states.put(key, state);
    }

    @Override
    public void commit() throws IOException {
        for (State state : states.values()) {
            state.commit();
        }
        states.clear();
    }

    /**
     * Drops the work not committed.
     */
    @Override
    public void close() {
        states.clear();
    }
}
