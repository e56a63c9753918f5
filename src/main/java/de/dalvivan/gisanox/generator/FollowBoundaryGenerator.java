/*
 * Traces the outlines of the region of grid cells whose value is zero or more, and returns them as
 * closed JTS polygons in the topography's coordinates. Cells are indexed [lat][lon]. The walk runs
 * over a corner grid that is one larger along each axis, and an edge between two corners is a
 * border when exactly one of the two cells it separates is set. generateBoundary first counts the
 * border edges at each corner. It then starts a walk at each corner that still has an unused
 * border, and finally shifts every polygon by half a cell.
 */
package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import de.dalvivan.gisanox.topography.Topography;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.operation.transform.AffineTransform2D;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the contour lines based on the topography
 *
 */
public class FollowBoundaryGenerator {

    private final Logger log = LoggerFactory.getLogger(FollowBoundaryGenerator.class);
    /**
     * Cell values with latSize by lonSize entries; a cell counts as set when its value is zero or
     * more, so negative cells lie outside every outline.
     */
    private double[][] grid;

    private Topography topography;

    /**
     * Number of border edges meeting at each corner, which is 0, 2 or 4, since the set/unset
     * changes around the four cells of a corner come in pairs.
     */
    private int[][] degrees;
    /**
     * How often a walk has entered each corner; a corner is used up once this reaches half its
     * degree, so a 4-degree corner where two outlines touch can be passed twice.
     */
    private int[][] visited;

    private int latSize;
    private int lonSize;

    /**
     * Corner counts are one more than the cell counts, because n cells along an axis have n + 1
     * edges.
     */
    private int gridLatSize;
    private int gridLonSize;

    private GeometryFactory geometryFactory;

    public FollowBoundaryGenerator(double[][] grid, Topography topography) {
        this.grid = grid;
        this.topography = topography;

        latSize = topography.getLatSize();
        lonSize = topography.getLonSize();

        gridLatSize = latSize + 1;
        gridLonSize = lonSize + 1;

        geometryFactory = JTSFactoryFinder.getGeometryFactory();
    }

    public List<Polygon> generateBoundary() {
        // Degrees and visit counts are rebuilt on every call, so each run traces from a fresh
        // state; hasBorder and followBoundary need both arrays to be filled first.
        degrees = calcDegrees();
        visited = new int[gridLatSize][gridLonSize];

        List<Polygon> borders = new ArrayList<>();
        for (int latIx = 0; latIx < gridLatSize - 1; latIx++) {
            for (int lonIx = 0; lonIx < gridLonSize - 1; lonIx++) {
                if (hasBorder(latIx, lonIx)) {
                    List<Polygon> boundaries = followBoundary(latIx, lonIx);
                    borders.addAll(boundaries);
                }
            }
        }

        try {
            // Corner (i, j) takes the coordinates of cell (i, j), so every polygon is shifted by
            // half a cell step; longitudes 10 and 11 give (10 - 11) / 2 = -0.5, which moves points
            // half a step toward lower longitude.
            return translateOffset(borders, (topography.getLon(0) - topography.getLon(1)) / 2, (topography.getLat(0) - topography.getLat(1)) / 2);
        } catch (TransformException e) {
            throw new GeneratorException("Polygons could not be translated.", e);
        }
    }

    /**
     * Corner rows run one past the last cell row, so that index is extrapolated with the last
     * spacing: latitudes 50.0, 50.5, 51.0 give 51.5 for index 3. This needs at least two
     * latitudes.
     */
    private double getLat(int latIx) {
        if (latIx < latSize) {
            return topography.getLat(latIx);
        } else {
            return topography.getLat(latSize - 1) + (topography.getLat(latSize - 1) - topography.getLat(latSize - 2));
        }
    }

    private double getLon(int lonIx) {
        if (lonIx < lonSize) {
            return topography.getLon(lonIx);
        } else {
            return topography.getLon(lonSize - 1) + (topography.getLon(lonSize - 1) - topography.getLon(lonSize - 2));
        }
    }

    /**
     * Walks from a start corner along unused border edges and records one coordinate per corner
     * until no further step is possible. It returns the outline, plus any sub-loops that were cut
     * out when the walk came back to a corner still in its path.
     */
    private List<Polygon> followBoundary(int latIx, int lonIx) {
        int prevLatIx = -1;
        int prevLonIx = -1;

        log.debug("Starting new border at ({}, {})", latIx, lonIx);
        List<Polygon> boundaries = new ArrayList<>();
        List<Coordinate> coordinates = new ArrayList<>();

        boolean horizontal = true;

        // When no step is taken, the indices equal the previous ones and the walk ends; the -1
        // start values make sure the first pass always runs.
        while (prevLatIx != latIx || prevLonIx != lonIx) {
            Coordinate newCoordinate = new Coordinate(getLon(lonIx), getLat(latIx));
            visited[latIx][lonIx]++;

            List<Coordinate> lastLoop = null;
            // A second entry can only happen at a 4-degree corner; if that corner is already in
            // the path, the stretch since its last occurrence forms a closed sub-loop.
            if (visited[latIx][lonIx] == 2) {
                int lastPos = coordinates.lastIndexOf(newCoordinate);
                if (lastPos >= 0) {
                    log.debug("Found sub-loop at ({}, {})", latIx, lonIx);
                    // subList is a view, so the add appends to coordinates itself and the clear
                    // removes the whole loop, including the added point, from the main path; the
                    // corner is then added back once below.
                    List<Coordinate> subCoordinates = coordinates.subList(lastPos, coordinates.size());
                    subCoordinates.add(newCoordinate);
                    boundaries.add(geometryFactory.createPolygon(subCoordinates.toArray(new Coordinate[0])));
                    // A copy is kept because clearing the view empties it; recentCoordinate uses
                    // it to keep the walk from stepping back along the loop that was just cut off.
                    lastLoop = new ArrayList<>(subCoordinates);

                    subCoordinates.clear();
                }
            }

            log.debug("Adding boundary ({}, {}) -> ({}, {})", prevLatIx, prevLonIx, latIx, lonIx);

            coordinates.add(newCoordinate);
            prevLatIx = latIx;
            prevLonIx = lonIx;

            // Steps continue along the current axis when possible and only then turn: east before
            // west while moving horizontally, south before north while moving vertically. Each
            // candidate needs a border edge, an unused target corner, and a target that is not the
            // corner just left.
            if (horizontal) {  // Previously west or east
                if (unvisitedBorderEast(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx, lonIx + 1)) {
                    lonIx += 1;
                } else if (unvisitedBorderWest(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx, lonIx - 1)) {
                    lonIx -= 1;
                } else if (unvisitedBorderNorth(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx + 1, lonIx)) {
                    latIx += 1;
                    horizontal = false;
                } else if (unvisitedBorderSouth(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx - 1, lonIx)) {
                    latIx -= 1;
                    horizontal = false;
                }
            } else {   // Previously north or south
                if (unvisitedBorderSouth(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx - 1, lonIx)) {
                    latIx -= 1;
                } else if (unvisitedBorderNorth(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx + 1, lonIx)) {
                    latIx += 1;
                } else if (unvisitedBorderEast(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx, lonIx + 1)) {
                    lonIx += 1;
                    horizontal = true;
                } else if (unvisitedBorderWest(latIx, lonIx) && !recentCoordinate(coordinates, lastLoop, latIx, lonIx - 1)) {
                    lonIx -= 1;
                    horizontal = true;
                }
            }
        }

        log.debug("Closing boundary");

        // The first coordinate is repeated so that the ring is closed, because createPolygon needs
        // equal first and last points.
        coordinates.add(coordinates.get(0));
        boundaries.add(geometryFactory.createPolygon(coordinates.toArray(new Coordinate[0])));

        return boundaries;
    }

    /**
     * True when the target corner equals the corner visited just before the current one, or the
     * corner before the end of the last cut sub-loop; this stops the walk from reversing over the
     * edge it just came along.
     */
    private boolean recentCoordinate(List<Coordinate> coordinates, List<Coordinate> lastLoop, int latIx, int lonIx) {
        Coordinate coordinate = new Coordinate(getLon(lonIx), getLat(latIx));
        return (coordinates.size() > 1 && coordinates.get(coordinates.size() - 2).equals(coordinate)) ||
                (lastLoop != null && lastLoop.size() > 1 && lastLoop.get(lastLoop.size() - 2).equals(coordinate));
    }

    /**
     * Counts for each corner how many of its four edges are borders; corners on the rim compare
     * against out-of-range cells, which count as unset.
     */
    private int[][] calcDegrees() {
        int[][] degrees = new int[gridLatSize][gridLonSize];
        for (int latIx = 0; latIx < gridLatSize; latIx++) {
            for (int lonIx = 0; lonIx < gridLonSize; lonIx++) {
                if (borderNorth(latIx, lonIx)) {
                    degrees[latIx][lonIx]++;
                }
                if (borderEast(latIx, lonIx)) {
                    degrees[latIx][lonIx]++;
                }
                if (borderSouth(latIx, lonIx)) {
                    degrees[latIx][lonIx]++;
                }
                if (borderWest(latIx, lonIx)) {
                    degrees[latIx][lonIx]++;
                }
            }
        }

        return degrees;
    }

    private boolean hasBorder(int latIx, int lonIx) {
        return !visited(latIx, lonIx) &&
                (unvisitedBorderNorth(latIx, lonIx) || unvisitedBorderEast(latIx, lonIx) ||
                        unvisitedBorderSouth(latIx, lonIx) || unvisitedBorderWest(latIx, lonIx));
    }

    private boolean gridSet(int latIx, int lonIx) {
        return latIx >= 0 && lonIx >= 0 && latIx < latSize && lonIx < lonSize &&
                grid[latIx][lonIx] >= 0.0;
    }

    /**
     * Out-of-range corners count as used, so the walk never leaves the corner grid; a corner of
     * degree 0 is always used since 0 >= 0, and degree 2 or 4 allows one or two entries.
     */
    private boolean visited(int latIx, int lonIx) {
        return latIx < 0 || lonIx < 0 || latIx >= gridLatSize || lonIx >= gridLonSize ||
                visited[latIx][lonIx] >= degrees[latIx][lonIx] / 2;
    }

    private boolean unvisitedBorderNorth(int latIx, int lonIx) {
        return !visited(latIx + 1, lonIx) && borderNorth(latIx, lonIx);
    }

    private boolean unvisitedBorderSouth(int latIx, int lonIx) {
        return !visited(latIx - 1, lonIx) && borderSouth(latIx, lonIx);
    }

    private boolean unvisitedBorderWest(int latIx, int lonIx) {
        return !visited(latIx, lonIx - 1) && borderWest(latIx, lonIx);
    }

    private boolean unvisitedBorderEast(int latIx, int lonIx) {
        return !visited(latIx, lonIx + 1) && borderEast(latIx, lonIx);
    }

    /**
     * The north edge from corner (lat, lon) to (lat + 1, lon) lies between cells (lat, lon - 1)
     * and (lat, lon); the south edge uses cell row lat - 1, and the east and west edges compare
     * rows lat - 1 and lat.
     */
    private boolean borderNorth(int latIx, int lonIx) {
        return gridSet(latIx, lonIx - 1) != gridSet(latIx, lonIx);
    }

    private boolean borderSouth(int latIx, int lonIx) {
        return gridSet(latIx - 1, lonIx - 1) != gridSet(latIx - 1, lonIx);
    }

    private boolean borderWest(int latIx, int lonIx) {
        return gridSet(latIx - 1, lonIx - 1) != gridSet(latIx, lonIx - 1);
    }

    private boolean borderEast(int latIx, int lonIx) {
        return gridSet(latIx - 1, lonIx) != gridSet(latIx, lonIx);
    }

    /**
     * Translates each polygon by lon along x and lat along y into a new geometry; a failing
     * transform aborts the whole list.
     */
    private List<Polygon> translateOffset(List<Polygon> polygons, double lon, double lat) throws TransformException {
        AffineTransform transform = AffineTransform.getTranslateInstance(lon, lat);
        MathTransform mathTransform = new AffineTransform2D(transform);

        List<Polygon> transformedPolygons = new ArrayList<>(polygons.size());
        for (Polygon polygon : polygons) {
            transformedPolygons.add((Polygon) JTS.transform(polygon, mathTransform));
        }

        return transformedPolygons;
    }

}
