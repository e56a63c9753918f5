/*
 * Stand-in for the GeoTools class org.geotools.geometry.jts.JTS, which is not served here. Only
 * transform and orthodromicDistance, handing on to JTS and Apache SIS.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.CoordinateSequenceFilter;
import com.vividsolutions.jts.geom.Geometry;

import org.apache.sis.geometry.DirectPosition2D;
import org.apache.sis.referencing.GeodeticCalculator;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Geometry helpers that need a reference system.
 */
public class JTS {

    /**
     * Kept for the reference system last asked for, as building one costs far more than a distance.
     */
    private static GeodeticCalculator calculator;

    /**
     * @return a copy of the geometry, of the same type, with every coordinate transformed
     * @throws TransformException if a point can't be transformed
     */
    public static Geometry transform(Geometry geometry, MathTransform transform) throws TransformException {
        Geometry transformed = (Geometry) geometry.clone();
        TransformException[] failure = new TransformException[1];
        transformed.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence sequence, int i) {
                double[] point = {sequence.getOrdinate(i, 0), sequence.getOrdinate(i, 1)};
                try {
                    transform.transform(point, 0, point, 0, 1);
                } catch (TransformException e) {
                    failure[0] = e;
                }
                sequence.setOrdinate(i, 0, point[0]);
                sequence.setOrdinate(i, 1, point[1]);
            }

            @Override
            public boolean isDone() {
                return failure[0] != null;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return transformed;
    }

    /**
     * @return the geodesic distance in metres between two points given in crs
     * @throws TransformException if a point can't be taken to geographic coordinates
     */
    public static synchronized double orthodromicDistance(Coordinate p1, Coordinate p2, CoordinateReferenceSystem crs)
            throws TransformException {
        if (calculator == null || calculator.getPositionCRS() != crs) {
            calculator = GeodeticCalculator.create(crs);
        }
        try {
            calculator.setStartPoint(new DirectPosition2D(p1.x, p1.y));
            calculator.setEndPoint(new DirectPosition2D(p2.x, p2.y));
        } catch (IllegalArgumentException e) {
            throw new TransformException(e.getMessage(), e);
        }
        return calculator.getGeodesicDistance();
    }
}
