package de.dalvivan.gisanox.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import org.geotools.referencing.CRS;
import org.junit.jupiter.api.Test;

class AreaGeneratorTest {

    @Test
    void areaIsInTheUnitsOfTheChosenReferenceSystem() throws Exception {
        // One degree square at 55 to 56 N, given lon before lat.
        Geometry square = new WKTReader().read("POLYGON ((10 55, 11 55, 11 56, 10 56, 10 55))");
        double radius = 6371007.2;
        double onEarth = radius * radius * Math.toRadians(1) * (Math.sin(Math.toRadians(56)) - Math.sin(Math.toRadians(55)));

        AreaGenerator areaGenerator = new AreaGenerator();
        // EPSG:3035 is an equal-area projection in metres.
        assertEquals(onEarth, areaGenerator.generateArea(square, CRS.decode("EPSG:3035")), onEarth * 0.005);
        // Mercator stretches both axes by 1 / cos(lat).
        double mercator = areaGenerator.generateArea(square, CRS.decode("EPSG:3395"));
        double stretch = Math.cos(Math.toRadians(55.5));
        assertEquals(onEarth, mercator * stretch * stretch, onEarth * 0.01);
    }
}
