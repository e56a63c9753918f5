/*
 * Stand-in for the GeoAPI/GeoTools type org.opengis.feature.simple.SimpleFeature, which is not
 * served here: one value per attribute of its type, in the type's order.
 */
package org.opengis.feature.simple;

/**
 * Built by SimpleFeatureBuilder.
 */
public class SimpleFeature {

    private final SimpleFeatureType type;
    private final Object[] values;

    public SimpleFeature(SimpleFeatureType type, Object[] values) {
        this.type = type;
        this.values = values;
    }

    public SimpleFeatureType getType() {
        return type;
    }

    /**
     * @return the value, null where none was set
     */
    public Object getAttribute(int index) {
        return values[index];
    }
}
