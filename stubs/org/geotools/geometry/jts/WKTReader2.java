/*
 * Stand-in for the GeoTools class org.geotools.geometry.jts.WKTReader2, which is not served here.
 * read(String) is the JTS WKT reader's.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.io.WKTReader;

/**
 * Reads WKT text into geometries of the shared factory; bad text throws ParseException.
 */
public class WKTReader2 extends WKTReader {

    public WKTReader2() {
        super(JTSFactoryFinder.getGeometryFactory());
    }
}
