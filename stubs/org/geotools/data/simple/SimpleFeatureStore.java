/*
 * Stand-in for the GeoTools type org.geotools.data.simple.SimpleFeatureStore, which is not served
 * here. Only the members the project calls.
 */
package org.geotools.data.simple;

import org.geotools.data.Transaction;

/**
 * Adds features to a data store when the transaction commits.
 */
public interface SimpleFeatureStore {

    void setTransaction(Transaction transaction);

    void addFeatures(SimpleFeatureCollection features);
}
