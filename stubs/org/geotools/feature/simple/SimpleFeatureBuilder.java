/*
 * Stand-in for the GeoTools class org.geotools.feature.simple.SimpleFeatureBuilder, which is not
 * served here. Only the members the project calls.
 */
package org.geotools.feature.simple;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Sets the attribute values of one feature at a time.
 */
public class SimpleFeatureBuilder {

    private final SimpleFeatureType type;
    private Object[] values;
    private int next;

    public SimpleFeatureBuilder(SimpleFeatureType type) {
        this.type = type;
        this.values = new Object[type.getAttributeCount()];
    }

    /**
     * Sets the attribute after the one added last.
     */
    public void add(Object value) {
        set(next, value);
    }

    /**
     * @throws IllegalArgumentException if the type has no attribute of that name
     */
    public void set(String name, Object value) {
        int index = type.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No attribute " + name + " in " + type.getTypeName());
        }
        set(index, value);
    }

    private void set(int index, Object value) {
        // A number for a Double attribute keeps its decimal value, so 62.3f gives 62.3.
        if (value instanceof Number && type.getBinding(index) == Double.class) {
            value = Double.valueOf(value.toString());
        }
        values[index] = value;
        next = index + 1;
    }

    /**
     * Returns the feature and starts the next one with no values set.
     *
     * @param id not kept: a shapefile has no place for it
     */
    public SimpleFeature buildFeature(String id) {
        SimpleFeature feature = new SimpleFeature(type, values);
        values = new Object[type.getAttributeCount()];
        next = 0;
        return feature;
    }
}
