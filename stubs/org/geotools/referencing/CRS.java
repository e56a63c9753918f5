/*
 * Stand-in for the GeoTools class org.geotools.referencing.CRS, which is not served here. Only
 * decode and findMathTransform, handing on to Apache SIS and its embedded EPSG data.
 */
package org.geotools.referencing;

import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.util.FactoryException;

/**
 * Looks up reference systems by code and the transforms between them.
 */
public class CRS {

    static {
        // Apache SIS reads its EPSG data through Derby, which would leave derby.log in the working
        // directory.
        System.setProperty("derby.stream.error.method", "java.io.OutputStream.nullOutputStream");
    }

    /**
     * @param code an authority code such as "EPSG:3035"
     * @return the reference system, with the axis order the authority gives
     * @throws NoSuchAuthorityCodeException if the authority does not know the code
     * @throws FactoryException if the reference system can't be built
     */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        return org.apache.sis.referencing.CRS.forCode(code);
    }

    /**
     * @param lenient not read: Apache SIS falls back to an approximate transform itself where
     *                datum shift information is missing
     * @return the transform from source to target coordinates
     */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target,
            boolean lenient) throws FactoryException {
        return org.apache.sis.referencing.CRS.findOperation(source, target, null).getMathTransform();
    }
}
