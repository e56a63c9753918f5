/*
 * Stand-in for the GeoTools class org.geotools.referencing.operation.transform.AffineTransform2D,
 * which is not served here: a Java2D affine transform as an Apache SIS math transform.
 */
package org.geotools.referencing.operation.transform;

import java.awt.geom.AffineTransform;

import org.apache.sis.referencing.operation.matrix.Matrix2;
import org.apache.sis.referencing.operation.transform.AbstractMathTransform2D;
import org.opengis.referencing.operation.Matrix;

/**
 * Applies an affine transform to two-dimensional points.
 */
public class AffineTransform2D extends AbstractMathTransform2D {

    private final AffineTransform transform;

    public AffineTransform2D(AffineTransform transform) {
        this.transform = new AffineTransform(transform);
    }

    @Override
    public Matrix transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, boolean derivate) {
        if (dstPts != null) {
            transform.transform(srcPts, srcOff, dstPts, dstOff, 1);
        }
        return derivate ? new Matrix2(transform.getScaleX(), transform.getShearX(), transform.getShearY(),
                transform.getScaleY()) : null;
    }
}
