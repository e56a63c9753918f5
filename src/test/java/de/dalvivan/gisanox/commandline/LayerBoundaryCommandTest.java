/*
 * End-to-end tests that call Main.main in the same process with a generated .lvl input, then read
 * the written shapefiles, text and PNG back to check them. lvl writes an input file, and run adds
 * the four-station default input, the output directory and the output names, then reads one
 * shapefile through Shapefiles.read. The tests cover the per-basin results of nearestStation,
 * kriging and floodFill, which files each output option writes and how they are named, the
 * topography and basin options, and how --data-column picks and names columns.
 */
package de.dalvivan.gisanox.commandline;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalvivan.gisanox.Shapefiles;
import de.dalvivan.gisanox.Shapefiles.Record;
import de.dalvivan.gisanox.measurements.Station;
import de.dalvivan.gisanox.topography.Topography;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the commands through Main on the bundled topography and basins, unless a test names its
 * own. The west basin lies west of 13.7 E, the east basin east of it.
 */
class LayerBoundaryCommandTest {

	/**
	 * JUnit gives each test a fresh directory; every input and output goes under it.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes an input file with five header lines and the given rows "id,lon,lat,O2,H2S".
	 */
	private Path lvl(String name, String... rows) throws IOException {
		// The header row is the fifth line, and columns count from zero: id 0, lon 1, lat 2, O2 3,
		// H2S 4, so "O2=3" reads O2.
		List<String> lines = new ArrayList<>(Arrays.asList("cruise", "", "", "", "id,lon,lat,O2,H2S"));
		lines.addAll(Arrays.asList(rows));
		return Files.write(dir.resolve(name), lines);
	}

	private List<Record> run(String command, String output, String file, String... options) throws IOException {
		// W1 to W3 lie in the west basin and E1 in the east. Each call rewrites in.lvl, so output
		// names start with "in_".
		List<String> args = new ArrayList<>(Arrays.asList(command, "-i", lvl("in.lvl", "W1,11.05,56.05,60,999",
				"W2,12.45,56.05,80,999", "W3,11.75,57.25,70,999", "E1,13.95,56.25,50,999").toString()));
		args.addAll(Arrays.asList("-d", dir.resolve("out").toString(), "-o", output));
		args.addAll(Arrays.asList(options));
		Main.main(args.toArray(new String[0]));
		return Shapefiles.read(dir.resolve("out").resolve(file));
	}

	/**
	 * Sorts by the first point's longitude against 13.7 E, which is the cell centre for point
	 * outputs.
	 */
	private static boolean west(Record record) {
		return record.points.get(0)[0] < 13.7;
	}

	@Test
	void nearestStationTakesTheDepthOfTheNearestStationOfTheBasin() throws IOException {
		List<Record> points = run("nearestStation", "points", "in_O2_points.shp");
		List<Station> westStations = Arrays.asList(new Station("W1", 11.05, 56.05, 60), new Station("W2", 12.45, 56.05, 80),
				new Station("W3", 11.75, 57.25, 70));
		int decided = 0;
		for (Record point : points) {
			double lon = point.points.get(0)[0];
			double lat = point.points.get(0)[1];
			if (!west(point)) {
				// E1 is the only station in the east basin, however near the west stations are.
				assertEquals(50, point.value("O2"), 1e-9);
				continue;
			}
			// West stations from nearest to farthest from this cell.
			List<Station> byDistance = westStations.stream()
					.sorted(Comparator.comparingDouble(s -> s.distanceTo(lat, lon))).collect(Collectors.toList());
			// Cells almost as far from two stations are left to the ellipsoid's say.
			if (byDistance.get(1).distanceTo(lat, lon) > 1.01 * byDistance.get(0).distanceTo(lat, lon)) {
				assertEquals(byDistance.get(0).getBoundaryDepth(), point.value("O2"), 1e-9, lon + " " + lat);
				decided++;
			}
		}
		// More than 500 cells must be clearly closer to one station, so the loop can't pass by
		// skipping nearly every cell.
		assertTrue(decided > 500, "cells checked: " + decided);
		// East cells close to the 13.7 E line must exist, so the basin rule was checked right
		// beside the boundary.
		assertTrue(points.stream().anyMatch(p -> !west(p) && p.points.get(0)[0] < 14.2));
	}

	@Test
	void krigingVariesBetweenTheStationsOfTheBasin() throws IOException {
		List<Record> points = run("kriging", "points", "in_O2_points.shp", "--data-column", "O2=3");
		// Kriging reproduces the measurement at a station's own cell, so the cells at W1 and W2
		// come within 0.5 of 60 and 80.
		assertEquals(60, valueAt(points, 11.05, 56.05), 0.5);
		assertEquals(80, valueAt(points, 12.45, 56.05), 0.5);
		// 11.75 E lies midway between W1 and W2, so the estimate there must fall strictly between
		// their depths.
		double between = valueAt(points, 11.75, 56.05);
		assertTrue(between > 62 && between < 78, "between W1 and W2: " + between);
		// E1 alone gives its own depth all over its basin.
		assertTrue(points.stream().filter(p -> !west(p)).allMatch(p -> p.value("O2") == 50));

		// No station found H2S: no cell to write, so the file is empty.
		run("kriging", "points", "in_O2_points.shp");
		// Reads the H2S file of the second run, which used the default columns.
		assertEquals(0, Shapefiles.read(dir.resolve("out/in_H2S_points.shp")).size());
	}

	/**
	 * Finds the cell whose centre lies within 1e-6 degrees of (lon, lat), and throws
	 * AssertionError when there is none.
	 */
	private static double valueAt(List<Record> points, double lon, double lat) {
		return points.stream().filter(p -> Math.abs(p.points.get(0)[0] - lon) < 1e-6 && Math.abs(p.points.get(0)[1] - lat) < 1e-6)
				.findAny().orElseThrow(AssertionError::new).value("O2");
	}

	@Test
	void floodFillFillsTheCellsOfTheBasinDeeperThanTheBoundary() throws IOException {
		Path input = lvl("fill.lvl", "W,11.75,56.55,100,999");
		// --output-points names the file directly, without -d or -o.
		Main.main("floodFill", "-i", input.toString(), "--output-points", dir.resolve("p.shp").toString(),
				"--data-column", "O2=3");
		List<Record> points = Shapefiles.read(dir.resolve("p.shp"));

		Topography topography = new Topography();
		// Reads the same bundled grid to count the expected cells.
		topography.read(ClassLoader.getSystemResourceAsStream("iowtopo2_rev03.nc"));
		int deeper = 0;
		for (int latIx = 0; latIx < topography.getLatSize(); latIx++) {
			// Counts every west cell deeper than 100 m. The count must equal the written points,
			// so every such cell, and no other, is filled.
			for (int lonIx = 0; topography.getLon(lonIx) < 13.7; lonIx++) {
				deeper += topography.getWaterDepth(latIx, lonIx) > 100 ? 1 : 0;
			}
		}
		assertEquals(deeper, points.size());
		assertTrue(points.stream().allMatch(p -> west(p) && p.value("O2") == 100 && p.value("depth") > 100));
	}

	@Test
	void outputsInTheDirectory() throws IOException {
		// One run with seven outputs. Most names combine the input, the data column and the
		// output; basins.shp and in_stations.shp do not.
		run("floodFill", "follow-boundary,follow-boundary-area,points,points-simple,grid-image,basins,stations",
				"in_O2_points.shp");
		Path out = dir.resolve("out");

		List<Record> cells = Shapefiles.read(out.resolve("in_O2_points_simple.shp"));
		// points-simple writes one point per filled cell, with no attributes, matching points.
		assertEquals(Shapefiles.read(out.resolve("in_O2_points.shp")).size(), cells.size());
		assertTrue(cells.stream().allMatch(c -> c.shapeType == 1 && c.values.isEmpty()));

		// The outlines run along the cells' edges, half a cell from their centres.
		List<Record> outline = Shapefiles.read(out.resolve("in_O2_follow_boundary.shp"));
		assertEquals(1, outline.size());
		assertEquals(5, outline.get(0).shapeType);
		// Each cell is 0.1 by 0.1 degrees, so n cells enclose n * 0.01 square degrees. area() is
		// positive because the single outer ring runs clockwise.
		assertEquals(cells.size() * 0.01, outline.get(0).area(), 1e-6);
		assertEquals(cells.stream().mapToDouble(c -> c.points.get(0)[0]).min().getAsDouble() - 0.05,
				outline.get(0).points.stream().mapToDouble(p -> p[0]).min().getAsDouble(), 1e-9);

		// Square metres in EPSG:3035, equal to the cells' area on the Earth.
		double cellsArea = cells.stream().mapToDouble(c -> cellArea(c.points.get(0)[1])).sum();
		// The area file holds one number as text.
		double area = Double.parseDouble(new String(Files.readAllBytes(out.resolve("in_O2_follow_boundary_area.txt"))));
		assertEquals(cellsArea, area, cellsArea * 0.005);

		List<Record> basins = Shapefiles.read(out.resolve("basins.shp"));
		// The two basin areas in square degrees, rounded to hundredths in file order, are 3.7 by 5
		// and 4.3 by 5 degrees.
		assertEquals(Arrays.asList(3.7 * 5, 4.3 * 5), basins.stream().map(b -> Math.round(b.area() * 100) / 100.0).collect(Collectors.toList()));

		List<Record> stations = Shapefiles.read(out.resolve("in_stations.shp"));
		Record e1 = stations.stream().filter(s -> s.values.get("id").equals("E1")).findAny().orElseThrow(AssertionError::new);
		// The fields are id and then the data columns; lon and lat become the point geometry.
		assertEquals(Arrays.asList("id", "O2", "H2S"), new ArrayList<>(e1.values.keySet()));
		assertEquals(50, e1.value("O2"));
		assertEquals(999, e1.value("H2S"));
		assertArrayEquals(new double[] {13.95, 56.25}, e1.points.get(0), 1e-9);

		// North up: row 0 is the northernmost latitude, the bottom rows are the land of the south.
		BufferedImage image = ImageIO.read(out.resolve("in_grid_image.png").toFile());
		assertEquals(80, image.getWidth());
		assertEquals(50, image.getHeight());
		// The bottom-left pixel must be land colour and the top middle water colour; only RGB is
		// compared.
		assertColour(0x32c832, image.getRGB(0, 49));
		assertColour(0x0064ff, image.getRGB(40, 0));
		// W1 at 11.05 E, 56.05 N sits in pixel column 10 and grid row 20. With north up, that row
		// is image row 49 - 20. Its pixel must have red above 150 and blue below 150.
		int stationRgb = image.getRGB(10, 49 - 20);
		assertTrue(((stationRgb >> 16) & 0xff) > 150 && (stationRgb & 0xff) < 150, Integer.toHexString(stationRgb));
	}

	private static void assertColour(int expected, int argb) {
		// Masks off the alpha byte and compares as hex strings, so a failure shows readable
		// colours.
		assertEquals(Integer.toHexString(expected), Integer.toHexString(argb & 0xffffff));
	}

	/**
	 * Area in square metres of a cell of 0.1 by 0.1 degrees on the authalic sphere.
	 */
	private static double cellArea(double lat) {
		double radius = 6371007.2;
		// The area of a spherical lat-lon cell is R^2 * dLon * (sin of its north edge - sin of its
		// south edge), with dLon in radians. The cell spans lat - 0.05 to lat + 0.05.
		return radius * radius * Math.toRadians(0.1)
				* (Math.sin(Math.toRadians(lat + 0.05)) - Math.sin(Math.toRadians(lat - 0.05)));
	}

	@Test
	void oneFileOutputsWriteOnlyTheirFiles() throws IOException {
		Path input = lvl("in.lvl", "W1,11.05,56.05,60,999");
		Path files = Files.createDirectory(dir.resolve("files"));
		// Two runs write into one folder: one writes stations only, the other points-simple plus
		// the boundary area.
		Main.main("floodFill", "-i", input.toString(), "--output-stations", files.resolve("s.shp").toString());
		Main.main("floodFill", "-i", input.toString(), "--output-points-simple", files.resolve("p.shp").toString(),
				"--output-follow-boundary-area", files.resolve("a").toString());

		try (Stream<Path> written = Files.list(files)) {
			// The area output gets ".txt" appended, and each shapefile output writes .dbf, .prj,
			// .shp and .shx. No other file may appear.
			assertEquals(Arrays.asList("a.txt", "p.dbf", "p.prj", "p.shp", "p.shx", "s.dbf", "s.prj", "s.shp", "s.shx"),
					written.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList()));
		}
		// Paths.get resolves against the working directory, so these check that no default-named
		// output and no derby.log landed there.
		assertFalse(Files.exists(Paths.get("in_O2_follow_boundary.shp")));
		assertFalse(Files.exists(Paths.get("derby.log")));
	}

	@Test
	void directoryInputProcessesEachFileUnderItsOwnName() throws IOException {
		Path inputs = Files.createDirectory(dir.resolve("inputs"));
		// lvl writes into dir, so each file is moved into the input folder afterwards.
		Files.move(lvl("a.lvl", "A,11.05,56.05,60,999"), inputs.resolve("a.lvl"));
		Files.move(lvl("b.lvl", "B,15.05,56.05,60,999"), inputs.resolve("b.lvl"));
		// One run over the folder; each file's outputs are prefixed with that file's name.
		Main.main("nearestStation", "-i", inputs.toString(), "-d", dir.resolve("out").toString(), "-o", "stations");

		assertEquals("A", Shapefiles.read(dir.resolve("out/a_stations.shp")).get(0).values.get("id"));
		assertEquals("B", Shapefiles.read(dir.resolve("out/b_stations.shp")).get(0).values.get("id"));
	}

	@Test
	void topographyAndBasinsFromFiles() throws Exception {
		// 6 by 8 cells of 0.1 degrees from 50.05 N, 5.05 E: the first column is land, cell (2, 5) is
		// 20 m deep, all others 100 m.
		Path topography = Paths.get(ClassLoader.getSystemResource("small_topography.nc").toURI());
		Path input = lvl("in.lvl", "S,5.35,50.25,50,999");
		Path basins = Files.write(dir.resolve("basins.wkt"),
				Arrays.asList("POLYGON ((5 50, 5.4 50, 5.4 50.6, 5 50.6, 5 50))"));

		// With --basins NONE there is no basin limit. The 48 cells, less the 6 of the land column
		// and the 20 m cell, which is shallower than 50 m, leave 41.
		Main.main("floodFill", "-i", input.toString(), "--topography", topography.toString(), "--basins", "NONE",
				"-d", dir.resolve("none").toString(), "-o", "points-simple,follow-boundary", "--data-column", "O2=3");
		assertEquals(41, Shapefiles.read(dir.resolve("none/in_O2_points_simple.shp")).size());
		// The shallow cell is a hole in the outline.
		Record outline = Shapefiles.read(dir.resolve("none/in_O2_follow_boundary.shp")).get(0);
		assertEquals(2, outline.partStarts.size());
		// The outer ring encloses 42 cells and the hole subtracts one: 0.42 - 0.01 = 0.41.
		assertEquals(0.41, outline.area(), 1e-9);

		Main.main("floodFill", "-i", input.toString(), "--topography", topography.toString(), "--basins",
				basins.toString(), "-d", dir.resolve("file").toString(), "-o", "points-simple", "--data-column", "O2=3");
		// The basin spans 5 to 5.4 E and 50 to 50.6 N. That is four columns of six rows; removing
		// the land column leaves 3 * 6 = 18 cells.
		assertEquals(18, Shapefiles.read(dir.resolve("file/in_O2_points_simple.shp")).size());

		// A station on the first row fills from the first cell; one 0.8 cells past the last row lies
		// outside the cells of the grid and adds nothing.
		Path edges = lvl("edges.lvl", "F,5.35,50.05,50,999", "B,5.35,50.63,10,999");
		Main.main("floodFill", "-i", edges.toString(), "--topography", topography.toString(), "--basins", "NONE",
				"--output-points", dir.resolve("edges.shp").toString(), "--data-column", "O2=3");
		List<Record> filled = Shapefiles.read(dir.resolve("edges.shp"));
		// F alone fills the same 41 cells, all with its own 50; B adds neither a cell nor a value.
		assertEquals(41, filled.size());
		assertTrue(filled.stream().allMatch(p -> p.value("O2") == 50));
	}

	@Test
	void dataColumnsNameTheColumnsRead() throws IOException {
		Path input = lvl("in.lvl", "W1,11.05,56.05,60,90");
		// Fields follow the order of the --data-column options, not the column indices.
		Main.main("floodFill", "-i", input.toString(), "-d", dir.resolve("two").toString(), "-o", "stations",
				"--data-column", "Deep=4", "--data-column", "Shallow=3");
		Record station = Shapefiles.read(dir.resolve("two/in_stations.shp")).get(0);
		assertEquals(Arrays.asList("id", "Deep", "Shallow"), new ArrayList<>(station.values.keySet()));
		assertEquals(90, station.value("Deep"));
		assertEquals(60, station.value("Shallow"));

		// With one data column, only files named after it are written, and no O2 or H2S files.
		Main.main("floodFill", "-i", input.toString(), "-d", dir.resolve("one").toString(), "-o", "points-simple",
				"--data-column", "Only=4");
		try (Stream<Path> written = Files.list(dir.resolve("one"))) {
			assertTrue(written.allMatch(p -> p.getFileName().toString().startsWith("in_Only_points_simple.")));
		}
	}
}
