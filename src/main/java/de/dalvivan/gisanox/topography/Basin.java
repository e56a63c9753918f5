/*
 * Represents one polygon region and tests whether a latitude/longitude point lies inside it.
 */
package de.dalvivan.gisanox.topography;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import org.geotools.geometry.jts.JTSFactoryFinder;

/**
 * A basin is a spacial region.
 */
public class Basin {

    private Polygon polygon;
    private GeometryFactory geometryFactory;

    public Basin(Polygon polygon) {
        this.polygon = polygon;
        geometryFactory = JTSFactoryFinder.getGeometryFactory();
    }

    /**
     * JTS coordinates are x then y, so longitude goes first; points exactly on the boundary are
     * not contained.
     */
    public boolean contains(double lat, double lon) {
        return polygon
                .contains(geometryFactory.createPoint(new Coordinate(lon, lat)));
    }

    public Polygon getPolygon() {
        return polygon;
    }

}
