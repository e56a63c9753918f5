package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Geometry;

import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

/**
 * Transforms a {@link Geometry} into an area.
 */
public class AreaGenerator {

    /**
     * Transforms the geometry into the chosen referencing frame.
     *
     * @param geometry The geometry to transform.
     * @param crs The target referencing frame.
     * @return The transformed geometries area.
     * @throws GeneratorException If the transformation failed.
     */
    public double generateArea(Geometry geometry, CoordinateReferenceSystem crs) {
        try {
            // The source frame is always WGS84. Passing true makes the lookup lenient, so a
            // transform is still returned when datum shift information is missing.
            MathTransform transform = CRS.findMathTransform(DefaultGeographicCRS.WGS84, crs, true);
            Geometry transformedGeometry = JTS.transform(geometry, transform);
            // The area is in the squared unit of the target frame, for example square metres for a
            // metre-based projection.
            return transformedGeometry.getArea();
        } catch(FactoryException | TransformException e) {
            throw new GeneratorException("Geometry could not be transformed", e);
        }
    }
}
