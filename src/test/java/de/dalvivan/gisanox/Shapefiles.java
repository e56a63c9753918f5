/*
 * Parses the .shp and matching .dbf files the program writes back into records, so tests can check
 * geometry and attribute values. read walks the .shp records after its 100-byte header, taking
 * polygon parts and points or a single point, then reads the .dbf field descriptors and fills each
 * record's values by position. Record.area sums signed ring areas, so a test can compare an
 * outline's size and tell holes from outer rings.
 */
package de.dalvivan.gisanox;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads back the shapefiles the program writes, for the tests.
 */
public final class Shapefiles {

    /**
     * One record: its shape type, its points (all rings in order for a polygon), and its .dbf
     * values by field name, blank ones as "".
     */
    public static final class Record {
        public final int shapeType;
        public final List<double[]> points = new ArrayList<>();
        public final List<Integer> partStarts = new ArrayList<>();
        public final Map<String, String> values = new LinkedHashMap<>();

        Record(int shapeType) {
            this.shapeType = shapeType;
        }

        public double value(String field) {
            return Double.parseDouble(values.get(field));
        }

        /**
         * Clockwise rings count positive, counter-clockwise ones (holes) negative.
         */
        public double area() {
            double area = 0;
            for (int part = 0; part < partStarts.size(); part++) {
                int end = part + 1 < partStarts.size() ? partStarts.get(part + 1) : points.size();
                // Trapezoid rule per edge. The ring repeats its first point at the end, so
                // stopping at end - 1 covers the last edge. Example: the clockwise unit square
                // (0,0),(0,1),(1,1),(1,0),(0,0) gets a nonzero term only from (0,1)->(1,1), which
                // is 1 * 2 / 2 = 1.
                for (int i = partStarts.get(part); i < end - 1; i++) {
                    area += (points.get(i + 1)[0] - points.get(i)[0]) * (points.get(i + 1)[1] + points.get(i)[1]) / 2;
                }
            }
            return area;
        }
    }

    public static List<Record> read(Path shp) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(shp));
        List<Record> records = new ArrayList<>();
        // Record headers are big-endian, and bytes 4 to 7 give the content length in 16-bit words.
        // The next record therefore starts 8 header bytes plus twice that length further on.
        for (int position = 100; position < buffer.limit(); position += 8 + 2 * buffer.order(ByteOrder.BIG_ENDIAN).getInt(position + 4)) {
            // Content is little-endian, so the order switched in the loop step is switched back
            // before reading.
            buffer.order(ByteOrder.LITTLE_ENDIAN).position(position + 8);
            Record record = new Record(buffer.getInt());
            int numPoints = 1;
            if (record.shapeType == 5) {
                // Skips the polygon's bounding box of four doubles.
                buffer.position(buffer.position() + 32);
                int numParts = buffer.getInt();
                numPoints = buffer.getInt();
                for (int part = 0; part < numParts; part++) {
                    record.partStarts.add(buffer.getInt());
                }
            }
            // A null shape (type 0) has no points; every type other than polygon is read as
            // exactly one point.
            for (int i = 0; record.shapeType != 0 && i < numPoints; i++) {
                record.points.add(new double[] {buffer.getDouble(), buffer.getDouble()});
            }
            records.add(record);
        }

        String name = shp.getFileName().toString();
        // Assumes a four-character extension such as ".shp" and swaps it for ".dbf".
        byte[] dbf = Files.readAllBytes(shp.resolveSibling(name.substring(0, name.length() - 4) + ".dbf"));
        ByteBuffer header = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
        List<String> fields = new ArrayList<>();
        List<Integer> lengths = new ArrayList<>();
        // Descriptors are 32 bytes each, starting at offset 32 and ended by 0x0D. Each has an
        // 11-byte NUL-padded name and its width at byte 16.
        for (int field = 32; dbf[field] != 0x0D; field += 32) {
            fields.add(new String(dbf, field, 11, StandardCharsets.ISO_8859_1).replace("\0", ""));
            lengths.add(dbf[field + 16] & 0xFF);
        }
        // The header gives the record count at 4, header length at 8 and record length at 10. The
        // +1 skips each record's deletion flag. Rows pair with .shp records by index.
        for (int r = 0; r < header.getInt(4); r++) {
            int at = header.getShort(8) + r * header.getShort(10) + 1;
            for (int f = 0; f < fields.size(); f++) {
                records.get(r).values.put(fields.get(f), new String(dbf, at, lengths.get(f), StandardCharsets.ISO_8859_1).trim());
                at += lengths.get(f);
            }
        }
        return records;
    }
}
