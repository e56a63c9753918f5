/*
 * Stand-in for the GeoTools type org.geotools.data.simple.SimpleFeatureCollection, which is not
 * served here: features to hand to a store.
 */
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureCollection extends Iterable<SimpleFeature> {
}
