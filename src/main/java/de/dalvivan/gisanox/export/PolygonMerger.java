/*
 * Merges a collection of polygons into one geometry. Each polygon's rings become noded line
 * strings in a fresh Polygonizer, and every polygon it forms is folded into the running result by
 * symmetric difference, starting from an empty multi polygon.
 */
package de.dalvivan.gisanox.export;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.polygonize.Polygonizer;

import java.util.Collection;

import org.geotools.geometry.jts.JTSFactoryFinder;

/**
 * combine single polygons to one multi polygon
 */
public class PolygonMerger {

    public Geometry mergePolygons(Collection<Polygon> polygons) {
        Geometry combinedBoundaries = JTSFactoryFinder.getGeometryFactory()
                .createMultiPolygon(null);

        for (Polygon boundary : polygons) {
            Polygonizer polygonizer = new Polygonizer();
            addPolygon(boundary,polygonizer);

            //let polygonizer evaluate completeness and validity of polygon for multi polygon
            Collection<Polygon> validPolygons = polygonizer.getPolygons();
            for (Polygon p : validPolygons) {
                // Symmetric difference keeps only area covered an odd number of times, so where
                // two formed polygons overlap, the shared part drops out of the result.
                combinedBoundaries = combinedBoundaries.symDifference(p);
            }
        }

        return combinedBoundaries;
    }

    private void addPolygon( Polygon polygon, Polygonizer polygonizer ) {
        addLineString(polygon.getExteriorRing(), polygonizer);
        int n = polygon.getNumInteriorRing();
        // The post-decrement visits interior rings from the last index down to 0; a polygon
        // without holes adds only its shell.
        while (n-- > 0) {
            addLineString(polygon.getInteriorRingN(n), polygonizer);
        }
    }

    private void addLineString( LineString lineString, Polygonizer polygonizer ) {
        // LinearRings are copied into plain LineStrings before adding.
        if ( lineString instanceof LinearRing ) {
            lineString = lineString.getFactory().createLineString(lineString.getCoordinateSequence());
        }

        lineString.normalize();

        // The union with its start point nodes the line string.
        Point point = lineString.getFactory().createPoint(lineString.getCoordinateN(0));
        Geometry toAdd = lineString.union(point);
        polygonizer.add(toAdd);
    }
}
