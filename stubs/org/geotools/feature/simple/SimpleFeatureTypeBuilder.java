/*
 * Stand-in for the GeoTools class org.geotools.feature.simple.SimpleFeatureTypeBuilder, which is
 * not served here. Only the members the project calls.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Collects a name, a reference system and attributes in order, then builds the type.
 */
public class SimpleFeatureTypeBuilder {

    private String name;
    private CoordinateReferenceSystem crs;
    private final List<String> names = new ArrayList<>();
    private final List<Class<?>> bindings = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    /**
     * Appends an attribute whose values are of the given class.
     */
    public void add(String name, Class<?> binding) {
        names.add(name);
        bindings.add(binding);
    }

    public SimpleFeatureType buildFeatureType() {
        return new SimpleFeatureType(name, crs, names, bindings);
    }
}
