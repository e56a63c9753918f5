/*
 * Computes a concave hull around the non-negative cells of a data grid: the cells become lon/lat
 * points via DataPointGenerator, are gathered in one GeometryCollection and handed to ConcaveHull.
 */
package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;

import de.dalvivan.gisanox.topography.Topography;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.opensphere.geometry.algorithm.ConcaveHull;

public class ConcaveHullGenerator {
    private Topography topography;

    private GeometryFactory geometryFactory;
    public ConcaveHullGenerator(Topography topography){
        this.topography = topography;
        this.geometryFactory = JTSFactoryFinder.getGeometryFactory();
    }
    public Geometry calculateHull(double[][] data){
        DataPointGenerator dpg = new DataPointGenerator(topography);
        GeometryCollection gc = geometryFactory.createGeometryCollection(dpg.generatePoints(data).toArray(new Geometry[0]));
        // The threshold 0.05 is in the points' coordinate units, which are degrees here.
        ConcaveHull ch = new ConcaveHull(gc, 0.05);
        long startTime = System.nanoTime();
        Geometry concaveHull = ch.getConcaveHull();
        long endTime   = System.nanoTime();
        // Elapsed nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,750,000 ns
        // prints 2.
        System.out.println("That took " + (endTime - startTime)/1000000 + " milliseconds");
        return concaveHull;
    }
}
