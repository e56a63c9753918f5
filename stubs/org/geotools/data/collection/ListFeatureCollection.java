/*
 * Stand-in for the GeoTools class org.geotools.data.collection.ListFeatureCollection, which is not
 * served here: a feature collection over a list.
 */
package org.geotools.data.collection;

import java.util.Iterator;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ListFeatureCollection implements SimpleFeatureCollection {

    private final List<SimpleFeature> features;

    /**
     * @param type not kept: each feature carries its own type
     */
    public ListFeatureCollection(SimpleFeatureType type, List<SimpleFeature> features) {
        this.features = features;
    }

    @Override
    public Iterator<SimpleFeature> iterator() {
        return features.iterator();
    }
}
