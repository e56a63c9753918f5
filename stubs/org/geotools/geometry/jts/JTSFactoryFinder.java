/*
 * Stand-in for the GeoTools class org.geotools.geometry.jts.JTSFactoryFinder, which is not served
 * here. Only getGeometryFactory(), handing on to JTS.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Gives the JTS geometry factory shared by all callers.
 */
public class JTSFactoryFinder {

    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();

    /**
     * @return a factory with floating precision and no SRID.
     */
    public static GeometryFactory getGeometryFactory() {
        return GEOMETRY_FACTORY;
    }
}
