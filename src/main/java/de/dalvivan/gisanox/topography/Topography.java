/*
 * Loads a gridded topography from NetCDF (latitude and longitude axes plus a 2-D height field) and
 * a set of basin polygons, then answers grid and region lookups. A read call must come first: it
 * fills the axis and height arrays and builds the full basin, a rectangle around the whole grid,
 * which useFullBasin, the size getters and getIx depend on. Basins come either from WKT text, one
 * polygon per line, or from that rectangle, and each load replaces the previous list. getBasin
 * maps a point to a containing region, while isWater and getWaterDepth read heights by grid index.
 */
package de.dalvivan.gisanox.topography;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import de.dalvivan.gisanox.generator.GeneratorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.geometry.jts.WKTReader2;

import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.Range;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 *
 * Daten die in den Eingabedateien enthalten sein müssen:
 * * Breitengrad
 * * Längengrad
 * * Wassertiefe (Umrechnung -1 * Geländehöhe)
 *
 */
public class Topography {

    /**
     * Only the two bounds variables are optional; the code checks them for null before use.
     */
    private static final String LAT_VARIABLE_NAME = "YT_J";
    private static final String LON_VARIABLE_NAME = "XT_I";
    private static final String LAT_BNDS_VARIABLE_NAME = "YT_J_bnds";
    private static final String LON_BNDS_VARIABLE_NAME = "XT_I_bnds";
    private static final String TOPOGRAPHY_VARIABLE_NAME = "Z_TOPO";

    /**
     * Filled by readNetcdf; topoArray is indexed [lat][lon].
     */
    private ArrayDouble.D1 latArray;
    private ArrayDouble.D1 lonArray;
    private ArrayFloat.D2 topoArray;

    /**
     * Rectangle spanning the outer cell edges of the grid, rebuilt on every read.
     */
    private Basin fullBasin;
    /**
     * Regions searched by getBasin; each basin loader clears the list first.
     */
    private List<Basin> basins = new ArrayList<>();

    public void read(Path sourcePath) {
        try (NetcdfFile dataFile = NetcdfFile.open(sourcePath.toString())) {
            readNetcdf(dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(
                    "Couldn't read topography from " + sourcePath, e);
        }
    }

    /**
     * The whole stream is buffered into memory because the NetCDF file is opened from a byte
     * array; this method does not close the stream.
     */
    public void read(InputStream dataInputStream) {
        try {
            byte[] topographyData = IOUtils.toByteArray(dataInputStream);

            try (NetcdfFile dataFile = NetcdfFile.openInMemory("",
                    topographyData)) {
                readNetcdf(dataFile);
            }

        } catch (IOException e) {
            throw new UncheckedIOException(
                    "Couldn't read topography from " + dataInputStream, e);
        }
    }

    private void readNetcdf(NetcdfFile dataFile) throws IOException {
        Variable latVar = dataFile.findVariable(LAT_VARIABLE_NAME);
        Variable lonVar = dataFile.findVariable(LON_VARIABLE_NAME);
        Variable topoVar = dataFile.findVariable(TOPOGRAPHY_VARIABLE_NAME);
        Variable latBndsVar = dataFile.findVariable(LAT_BNDS_VARIABLE_NAME);
        Variable lonBndsVar = dataFile.findVariable(LON_BNDS_VARIABLE_NAME);

        // The casts require 1-D double axes and a 2-D float height field; another type or rank
        // throws ClassCastException.
        latArray = (ArrayDouble.D1) latVar.read();
        lonArray = (ArrayDouble.D1) lonVar.read();
        topoArray = (ArrayFloat.D2) topoVar.read();

        double minLat;
        double maxLat;
        double minLon;
        double maxLon;
        try {
            // Bounds are shaped [cell][2], so the minimum is the lower bound of the first cell and
            // the maximum the upper bound of the last; bounds [[0,1],...,[9,10]] give 0 and 10.
            if (latBndsVar != null) {
                int lastLatIx = latBndsVar.getDimension(0).getLength() - 1;
                minLat = latBndsVar
                        .read(Arrays.asList(new Range(0, 0), new Range(0, 0)))
                        .getDouble(0);
                maxLat = latBndsVar.read(
                        Arrays.asList(new Range(lastLatIx, lastLatIx), new Range(1, 1)))
                        .getDouble(0);
            } else {
                // Without bounds, the edges lie half a cell beyond the first and last centres,
                // using the spacing of the first two: centres 0.5..9.5 give cell size 1, so 0 and
                // 10. This needs at least two values.
                double latCellSize = latArray.get(1) - latArray.get(0);
                minLat = latArray.get(0) - latCellSize / 2;
                maxLat = latArray.get(Math.toIntExact(latArray.getSize() - 1))
                        + latCellSize / 2;
            }

            // Longitude uses the same two cases as latitude.
            if (lonBndsVar != null) {
                int lastLonIx = lonBndsVar.getDimension(0).getLength() - 1;
                minLon = lonBndsVar
                        .read(Arrays.asList(new Range(0, 0), new Range(0, 0)))
                        .getDouble(0);
                maxLon = lonBndsVar.read(
                        Arrays.asList(new Range(lastLonIx, lastLonIx), new Range(1, 1)))
                        .getDouble(0);
            } else {
                double lonCellSize = lonArray.get(1) - lonArray.get(0);
                minLon = lonArray.get(0) - lonCellSize / 2;
                maxLon = lonArray.get(Math.toIntExact(lonArray.getSize() - 1))
                        + lonCellSize / 2;
            }
        } catch (InvalidRangeException e) {
            throw new GeneratorException("Error reading full basin data", e);
        }

        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        // The ring closes by repeating its first corner, as JTS requires.
        fullBasin = new Basin(geometryFactory.createPolygon(
                new Coordinate[] { new Coordinate(minLon, minLat),
                        new Coordinate(maxLon, minLat),
                        new Coordinate(maxLon, maxLat),
                        new Coordinate(minLon, maxLat),
                        new Coordinate(minLon, minLat) }));
    }

    public void clearBasins() {
        basins.clear();
    }

    /**
     * Call after read, which is where fullBasin is set.
     */
    public void useFullBasin() {
        basins.clear();
        basins.add(fullBasin);
    }

    /**
     * One polygon per line; if a line fails to parse, basins from earlier lines stay in the list.
     */
    public void readBasins(Path sourcePath) {
        clearBasins();

        try (Stream<String> stream = Files.lines(sourcePath)) {
            stream.forEach(this::readBasins);
        } catch (IOException e) {
            throw new UncheckedIOException(
                    "Couldn't add basins from " + sourcePath, e);
        }
    }

    /**
     * Decodes with the platform default charset; the stream is left open.
     */
    public void readBasins(InputStream dataInputStream) {
        clearBasins();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(dataInputStream));

        reader.lines().forEach(this::readBasins);
    }

    private void readBasins(String wktData) {
        // Each line is parsed on its own, so a polygon cannot span lines; a null result adds
        // nothing.
        WKTReader2 reader = new WKTReader2();

        try {
            Polygon polygon = (Polygon) reader.read(wktData);

            if (polygon != null) {
                basins.add(new Basin(polygon));
            }
        } catch (ParseException e) {
            throw new ImportException("Couldn't parse basin", e);
        }
    }

    /**
     * toIntExact throws ArithmeticException instead of wrapping if the size exceeds int range.
     */
    public int getLatSize() {
        return Math.toIntExact(latArray.getSize());
    }

    public int getLonSize() {
        return Math.toIntExact(lonArray.getSize());
    }

    public double getLat(int index) {
        return latArray.get(index);
    }

    public double getLon(int index) {
        return lonArray.get(index);
    }

    /**
     * Heights at or below zero count as water, so a cell at height 0 is water with depth 0.
     */
    public boolean isWater(int latIx, int lonIx) {
        return topoArray.get(latIx, lonIx) <= 0;
    }

    /**
     * Depth is the negated height: -350 becomes 350, and land cells yield negative values.
     */
    public float getWaterDepth(int latIx, int lonIx) {
        return -topoArray.get(latIx, lonIx);
    }

    /**
     * Returns null when no basin contains the point; for overlapping basins, findAny does not fix
     * which one is returned.
     */
    public Basin getBasin(double lat, double lon) {
        return basins.stream().filter(basin -> basin.contains(lat, lon))
                .findAny().orElse(null);
    }

    /**
     * Returns [latIx, lonIx] by linear scaling over the first and last grid values. For lats 0..9
     * (10 values), lat 4.5 gives ceil(10*4.5/9)-1 = 4. Points up to the first or from the last
     * grid value on, the edges of the full basin among them, take the first or last index.
     */
    public int[] getIx(double lat, double lon) {
        int[] ix = new int[2];

        double latLeft = getLat(0);
        double latRight = getLat(getLatSize() - 1);
        // The ratio is taken from the first value, so a descending axis also works: for lats 9..0,
        // lat 4.5 gives (4.5-9)/(0-9) = 0.5, then index 4.
        ix[0] = Math.max(0, Math.min(getLatSize() - 1, (int) (Math.ceil(getLatSize()
                * (lat - latLeft) / (latRight - latLeft)) - 1)));

        double lonLeft = getLon(0);
        double lonRight = getLon(getLonSize() - 1);
        ix[1] = Math.max(0, Math.min(getLonSize() - 1, (int) (Math.ceil(getLonSize()
                * (lon - lonLeft) / (lonRight - lonLeft)) - 1)));

        return ix;
    }

    /**
     * Returns the live list, so caller changes affect getBasin.
     */
    public List<Basin> getBasins() {
        return basins;
    }

}
