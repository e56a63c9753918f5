package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import de.dalvivan.gisanox.topography.Topography;

import java.util.ArrayList;
import java.util.List;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates JTS points for each non-negative value in a grid over a topography.
 */
public class DataPointGenerator {

    private final Logger log = LoggerFactory.getLogger(DataPointGenerator.class);

    /**
     * The associated topography.
     */
    private Topography topography;

    /**
     * Creates a new point generator for a topography.
     *
     * @param topography The topography.
     */
    public DataPointGenerator(Topography topography) {
        this.topography = topography;
    }

    /**
     * Creates a JTS point for each non-negative value in the grid.
     *
     * @param grid The grid.
     * @return A list of points representing data areas.
     */
    public List<Point> generatePoints(double[][] grid) {
        return generatePoints(grid, 1);
    }

    /**
     * Creates a JTS point for each non-negative value in the grid.
     *
     * @param grid The grid.
     * @param step The index distance between sampled grid cells.
     * @return A list of points representing data areas.
     */
    public List<Point> generatePoints(double[][] grid, int step) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

        List<Point> geometries = new ArrayList<>();
        // With step 2 on a 5 by 5 grid, indices 0, 2 and 4 are sampled in each direction, giving
        // at most 9 points. A step of 0 never advances.
        for(int latIx = 0; latIx < topography.getLatSize(); latIx += step) {
            // Latitude is looked up once per row, outside the inner loop.
            double lat = topography.getLat(latIx);
            for(int lonIx = 0; lonIx < topography.getLonSize(); lonIx += step) {
                // Zero counts as data. Only negative values are skipped.
                boolean hasData = grid[latIx][lonIx] >= 0;
                log.trace("Creating data point at ({}, {}) with {}", latIx, lonIx, hasData);
                if(hasData) {
                    double lon = topography.getLon(lonIx);
                    // JTS coordinates are (x, y), so longitude comes first.
                    geometries.add(geometryFactory.createPoint(new Coordinate(lon, lat)));
                }
            }
        }
        return geometries;
    }
}
