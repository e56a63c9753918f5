/*
 * Stand-in for org.opensphere.geometry.algorithm.ConcaveHull, which is not served here: hands on to
 * the concave hull of org.locationtech JTS, taking the geometries there and back as WKB.
 */
package org.opensphere.geometry.algorithm;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;

public class ConcaveHull {

    private final Geometry geometries;
    private final double threshold;

    /**
     * @param threshold the longest edge of the hull, in coordinate units, where the points allow it
     */
    public ConcaveHull(Geometry geometries, double threshold) {
        this.geometries = geometries;
        this.threshold = threshold;
    }

    /**
     * @return a polygon that holds every point and lies within their convex hull
     */
    public Geometry getConcaveHull() {
        try {
            org.locationtech.jts.geom.Geometry points = new org.locationtech.jts.io.WKBReader()
                    .read(new WKBWriter().write(geometries));
            org.locationtech.jts.geom.Geometry hull = org.locationtech.jts.algorithm.hull.ConcaveHull
                    .concaveHullByLength(points, threshold);
            return new WKBReader(geometries.getFactory()).read(new org.locationtech.jts.io.WKBWriter().write(hull));
        } catch (ParseException | org.locationtech.jts.io.ParseException e) {
            throw new IllegalStateException("Geometry could not be converted", e);
        }
    }
}
