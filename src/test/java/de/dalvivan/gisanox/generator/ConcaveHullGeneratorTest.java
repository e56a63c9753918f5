/*
 * Builds a grid with the bundled topography's dimensions in which only an L-shaped block of cells
 * holds a value. It checks the concave hull from ConcaveHullGenerator against the cell centres
 * from DataPointGenerator. The hull must be one polygon that covers every centre and lies within
 * their convex hull, and leaving out the L's corner must keep it under three quarters of the
 * convex hull's area.
 */
package de.dalvivan.gisanox.generator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import de.dalvivan.gisanox.topography.Topography;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConcaveHullGeneratorTest {

    @Test
    void hullOfAnLShapeHoldsItsCellsAndLeavesOutTheCorner() {
        Topography topography = new Topography();
        topography.read(ClassLoader.getSystemResourceAsStream("iowtopo2_rev03.nc"));
        double[][] grid = new double[topography.getLatSize()][topography.getLonSize()];
        for (double[] row : grid) {
            // Negative infinity fills every cell outside the L.
            Arrays.fill(row, Double.NEGATIVE_INFINITY);
        }
        // An L of cells: ten rows of three columns, and a foot of three rows by ten columns.
        for (int latIx = 20; latIx < 30; latIx++) {
            for (int lonIx = 10; lonIx < 20; lonIx++) {
                grid[latIx][lonIx] = latIx < 23 || lonIx < 13 ? 50 : Double.NEGATIVE_INFINITY;
            }
        }

        Geometry hull = new ConcaveHullGenerator(topography).calculateHull(grid);

        List<Point> cells = new DataPointGenerator(topography).generatePoints(grid);
        Geometry convexHull = hull.getFactory().createMultiPoint(cells.toArray(new Point[0])).convexHull();
        assertTrue(hull instanceof Polygon);
        assertTrue(cells.stream().allMatch(hull::covers));
        assertTrue(convexHull.covers(hull));
        // Within the 10 by 10 block, the empty corner is 7 by 7 = 49 cells, so the L holds 51.
        assertTrue(hull.getArea() < 0.75 * convexHull.getArea(), hull.getArea() + " of " + convexHull.getArea());
    }
}
