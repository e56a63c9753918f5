/*
 * Stand-in for the GeoTools class org.geotools.data.shapefile.ShapefileDataStore, which is not
 * served here. When the transaction commits it writes an ESRI shapefile: .shp and .shx with point
 * or polygon records, .dbf with one field per attribute other than the geometry, and .prj.
 */
package org.geotools.data.shapefile;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateArrays;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.sis.io.wkt.Convention;
import org.apache.sis.io.wkt.WKTFormat;
import org.geotools.data.Transaction;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapefileDataStore {

    private static final int NULL_SHAPE = 0;
    private static final int POINT = 1;
    private static final int POLYGON = 5;

    /**
     * Width and decimals of a numeric .dbf field.
     */
    private static final int NUMERIC_LENGTH = 33;
    private static final int NUMERIC_DECIMALS = 15;

    /**
     * The path of the .shp file without its extension.
     */
    private final String base;

    private SimpleFeatureType type;

    private final List<SimpleFeature> features = new ArrayList<>();

    /**
     * Takes a Path and is package-private in this stub; GeoTools' ShapefileDataStore has a public
     * constructor taking a URL.
     */
    ShapefileDataStore(Path shpPath) {
        String name = shpPath.toString();
        base = name.toLowerCase(Locale.ROOT).endsWith(".shp") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * @throws IOException if type is null
     */
    public void createSchema(SimpleFeatureType type) throws IOException {
        if (type == null) {
            throw new IOException("No feature type for " + base + ".shp");
        }
        // Only keeps the type, and nothing is written until a transaction commits. GeoTools writes
        // the empty shapefile files as soon as the schema is created.
        this.type = type;
    }

    public SimpleFeatureStore getFeatureSource() {
        return new SimpleFeatureStore() {
            private Transaction transaction;

            @Override
            public void setTransaction(Transaction transaction) {
                this.transaction = transaction;
            }

            @Override
            public void addFeatures(SimpleFeatureCollection collection) {
                collection.forEach(features::add);
                transaction.putState(ShapefileDataStore.this, ShapefileDataStore.this::write);
            }
        };
    }

    /**
     * Nothing to release: the files are written whole at commit and closed at once.
     */
    public void dispose() {
    }

    /**
     * Writes all added features, replacing any files of the same name.
     */
    private void write() throws IOException {
        int geometryIx = 0;
        while (!Geometry.class.isAssignableFrom(type.getBinding(geometryIx))) {
            geometryIx++;
        }
        // Every geometry type other than point is written as a polygon in this stub, whereas
        // GeoTools also writes line and multipoint shapefiles.
        int shapeType = Point.class.isAssignableFrom(type.getBinding(geometryIx)) ? POINT : POLYGON;

        List<ByteBuffer> records = new ArrayList<>();
        Envelope bounds = new Envelope();
        int shpLength = 100;
        for (SimpleFeature feature : features) {
            Geometry geometry = (Geometry) feature.getAttribute(geometryIx);
            ByteBuffer record = record(geometry);
            records.add(record);
            shpLength += 8 + record.capacity();
            if (geometry != null) {
                bounds.expandToInclude(geometry.getEnvelopeInternal());
            }
        }

        // Offsets and lengths count 16-bit words.
        ByteBuffer shp = header(shpLength, shapeType, bounds);
        ByteBuffer shx = header(100 + 8 * records.size(), shapeType, bounds);
        for (int i = 0; i < records.size(); i++) {
            int length = records.get(i).capacity() / 2;
            shx.putInt(shp.position() / 2).putInt(length);
            shp.putInt(i + 1).putInt(length).put(records.get(i).array());
        }

        Files.write(Paths.get(base + ".shp"), shp.array());
        Files.write(Paths.get(base + ".shx"), shx.array());
        Files.write(Paths.get(base + ".dbf"), dbf(geometryIx));
        if (type.getCoordinateReferenceSystem() != null) {
            WKTFormat format = new WKTFormat(Locale.ROOT, null);
            format.setConvention(Convention.WKT1_COMMON_UNITS);
            format.setIndentation(WKTFormat.SINGLE_LINE);
            Files.write(Paths.get(base + ".prj"),
                    format.format(type.getCoordinateReferenceSystem()).getBytes(StandardCharsets.UTF_8));
        }
        features.clear();
    }

    /**
     * The 100 bytes that start both the .shp and the .shx file, in a buffer of the file's length
     * placed after them.
     */
    private static ByteBuffer header(int length, int shapeType, Envelope bounds) {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.putInt(9994).putInt(24, length / 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
        if (!bounds.isNull()) {
            buffer.putDouble(36, bounds.getMinX()).putDouble(44, bounds.getMinY())
                    .putDouble(52, bounds.getMaxX()).putDouble(60, bounds.getMaxY());
        }
        return buffer.order(ByteOrder.BIG_ENDIAN).position(100);
    }

    /**
     * The content of one record: a null shape, a point, or a polygon of all rings of the
     * geometry's polygons.
     */
    private static ByteBuffer record(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return content(4).putInt(NULL_SHAPE);
        }
        if (geometry instanceof Point) {
            return content(20).putInt(POINT).putDouble(((Point) geometry).getX()).putDouble(((Point) geometry).getY());
        }

        List<Coordinate[]> rings = new ArrayList<>();
        int numPoints = 0;
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            Polygon polygon = (Polygon) geometry.getGeometryN(i);
            rings.add(ring(polygon.getExteriorRing(), false));
            for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
                rings.add(ring(polygon.getInteriorRingN(j), true));
            }
        }
        for (Coordinate[] ring : rings) {
            numPoints += ring.length;
        }

        Envelope envelope = geometry.getEnvelopeInternal();
        ByteBuffer buffer = content(44 + 4 * rings.size() + 16 * numPoints).putInt(POLYGON)
                .putDouble(envelope.getMinX()).putDouble(envelope.getMinY())
                .putDouble(envelope.getMaxX()).putDouble(envelope.getMaxY())
                .putInt(rings.size()).putInt(numPoints);
        int start = 0;
        for (Coordinate[] ring : rings) {
            buffer.putInt(start);
            start += ring.length;
        }
        for (Coordinate[] ring : rings) {
            for (Coordinate coordinate : ring) {
                buffer.putDouble(coordinate.x).putDouble(coordinate.y);
            }
        }
        return buffer;
    }

    private static ByteBuffer content(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Outer rings run clockwise, holes counter-clockwise.
     */
    private static Coordinate[] ring(LineString ring, boolean hole) {
        Coordinate[] points = ring.getCoordinates().clone();
        if (CGAlgorithms.isCCW(points) != hole) {
            CoordinateArrays.reverse(points);
        }
        return points;
    }

    /**
     * A dBase III table: String attributes as character fields as wide as their longest value,
     * all others as numeric fields; a missing value is left blank.
     */
    private byte[] dbf(int geometryIx) {
        List<Integer> fields = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        int recordLength = 1;
        for (int i = 0; i < type.getAttributeCount(); i++) {
            if (i != geometryIx) {
                int length = NUMERIC_LENGTH;
                if (type.getBinding(i) == String.class) {
                    length = 1;
                    for (SimpleFeature feature : features) {
                        Object value = feature.getAttribute(i);
                        if (value != null) {
                            length = Math.max(length, Math.min(254, value.toString().length()));
                        }
                    }
                }
                fields.add(i);
                lengths.add(length);
                recordLength += length;
            }
        }

        int headerLength = 32 + 32 * fields.size() + 1;
        ByteBuffer buffer = ByteBuffer.allocate(headerLength + recordLength * features.size() + 1)
                .order(ByteOrder.LITTLE_ENDIAN);
        LocalDate today = LocalDate.now();
        buffer.put((byte) 3).put((byte) (today.getYear() - 1900)).put((byte) today.getMonthValue())
                .put((byte) today.getDayOfMonth()).putInt(features.size())
                .putShort((short) headerLength).putShort((short) recordLength).position(32);
        for (int f = 0; f < fields.size(); f++) {
            int start = buffer.position();
            boolean character = type.getBinding(fields.get(f)) == String.class;
            byte[] name = type.getAttributeName(fields.get(f)).getBytes(StandardCharsets.ISO_8859_1);
            buffer.put(name, 0, Math.min(name.length, 10)).position(start + 11)
                    .put((byte) (character ? 'C' : 'N')).position(start + 16)
                    .put((byte) (int) lengths.get(f)).put((byte) (character ? 0 : NUMERIC_DECIMALS))
                    .position(start + 32);
        }
        buffer.put((byte) 0x0D);

        for (SimpleFeature feature : features) {
            buffer.put((byte) ' ');
            for (int f = 0; f < fields.size(); f++) {
                Object value = feature.getAttribute(fields.get(f));
                int length = lengths.get(f);
                String text;
                if (value == null) {
                    text = String.format("%" + length + "s", "");
                } else if (value instanceof Number) {
                    String number = BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
                    text = String.format("%" + length + "s", number);
                } else {
                    text = String.format("%-" + length + "s", value);
                }
                buffer.put(text.getBytes(StandardCharsets.ISO_8859_1), 0, length);
            }
        }
        buffer.put((byte) 0x1A);
        return buffer.array();
    }
}
