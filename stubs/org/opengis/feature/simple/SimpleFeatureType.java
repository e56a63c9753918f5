/*
 * Stand-in for the GeoAPI/GeoTools type org.opengis.feature.simple.SimpleFeatureType, which is not
 * served here: the named, ordered attributes of a feature and their reference system.
 */
package org.opengis.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Built by SimpleFeatureTypeBuilder.
 */
public class SimpleFeatureType {

    private final String typeName;
    private final CoordinateReferenceSystem crs;
    private final List<String> names;
    private final List<Class<?>> bindings;

    public SimpleFeatureType(String typeName, CoordinateReferenceSystem crs, List<String> names,
            List<Class<?>> bindings) {
        this.typeName = typeName;
        this.crs = crs;
        this.names = new ArrayList<>(names);
        this.bindings = new ArrayList<>(bindings);
    }

    public String getTypeName() {
        return typeName;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public int getAttributeCount() {
        return names.size();
    }

    public String getAttributeName(int index) {
        return names.get(index);
    }

    /**
     * @return the class of the attribute's values
     */
    public Class<?> getBinding(int index) {
        return bindings.get(index);
    }

    /**
     * @return the index of the named attribute, -1 where there is none
     */
    public int indexOf(String name) {
        return names.indexOf(name);
    }
}
