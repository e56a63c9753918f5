/*
 * Stand-in for the GeoTools class org.geotools.referencing.crs.DefaultGeographicCRS, which is not
 * served here. Only the WGS84 constant, handing on to Apache SIS.
 */
package org.geotools.referencing.crs;

import org.apache.sis.referencing.CommonCRS;
import org.opengis.referencing.crs.GeographicCRS;

/**
 * Geographic reference systems.
 */
public class DefaultGeographicCRS {

    static {
        // Apache SIS reads its EPSG data through Derby, which would leave derby.log in the working
        // directory.
        System.setProperty("derby.stream.error.method", "java.io.OutputStream.nullOutputStream");
    }

    /**
     * WGS 84 in degrees, longitude before latitude, as every Coordinate(lon, lat) is built.
     */
    public static final GeographicCRS WGS84 = CommonCRS.WGS84.normalizedGeographic();
}
