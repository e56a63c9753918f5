/*
 * Stand-in for the GeoTools type org.geotools.data.Transaction, which is not served here. Only the
 * members the project and the other stand-ins call.
 */
package org.geotools.data;

import java.io.Closeable;
import java.io.IOException;

/**
 * Holds the work of data stores until commit.
 */
public interface Transaction extends Closeable {

    /**
     * Registers the work of one store; a later state under the same key replaces it.
     */
    void putState(Object key, State state);

    /**
     * Carries out all registered work; when it returns, the stores' files are complete.
     */
    void commit() throws IOException;

    /**
     * One store's work.
     */
    interface State {
        void commit() throws IOException;
    }
}
