/*
 * Holds the command-line output options and turns computed grids, topography and measurements into
 * shapefiles, a PNG image or a text file. Each output method picks its file path the same way: the
 * option for that single file if it is set, otherwise a name built from the output directory, a
 * caller prefix and a fixed base name. It then runs a generator and writes through the exporter
 * shared by all the shapefile outputs. The doOutput predicates decide which outputs a run wants,
 * and checkParameters is meant to reject a bad option combination before any output method runs.
 */
package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.converters.PathConverter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import de.dalvivan.gisanox.commandline.parameter.DataColumn;
import de.dalvivan.gisanox.export.ImageExporter;
import de.dalvivan.gisanox.export.PolygonMerger;
import de.dalvivan.gisanox.export.ShapefileExporter;
import de.dalvivan.gisanox.generator.AreaGenerator;
import de.dalvivan.gisanox.generator.DataFeatureGenerator;
import de.dalvivan.gisanox.generator.DataPointGenerator;
import de.dalvivan.gisanox.generator.FollowBoundaryGenerator;
import de.dalvivan.gisanox.generator.GeneratorException;
import de.dalvivan.gisanox.generator.StationGenerator;
import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.topography.Basin;
import de.dalvivan.gisanox.topography.Topography;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delegate class for all export and print operations.
 *
 */
public class ExportDelegate {

	private final Logger log = LoggerFactory.getLogger(ExportDelegate.class);

	/**
	 * Base names are joined to the caller's prefix by string concatenation, so prefix "run1_"
	 * gives "run1_points.shp" inside the output directory.
	 */
	private static final Path POINTS_OUTPUT_PATH_PREFIX = Paths.get("points");

	private static final Path POINTS_SIMPLE_OUTPUT_PATH_PREFIX = Paths.get("points_simple");

	private static final Path FOLLOW_BOUNDARY_OUTPUT_PATH_PREFIX = Paths.get("follow_boundary");

	private static final Path FOLLOW_BOUNDARY_AREA_OUTPUT_PATH_PREFIX = Paths.get("follow_boundary_area");

	private static final Path GRID_IMAGE_OUTPUT_PATH_PREFIX = Paths.get("grid_image");

	/**
	 * Unlike the other base names, this one is never combined with a prefix, so directory mode
	 * always writes "basins.shp".
	 */
	private static final Path BASINS_OUTPUT_PATH = Paths.get("basins");

	private static final Path STATIONS_OUTPUT_PATH_PREFIX = Paths.get("stations");

	/**
	 * Defaults to the working directory, so directory mode only needs a non-empty --output list
	 * unless a single-file option is given.
	 */
	@Parameter(names = { "--output-dir", "-d" }, description = "Output directory. Specify the output formats with the"
			+ " --output parameter.", converter = PathConverter.class)
	Path outputDir = Paths.get(".");

	/**
	 * Names must match the checked values exactly, because checkParameters and the doOutput
	 * predicates compare whole strings case-sensitively.
	 */
	@Parameter(names = { "--output",
			"-o" }, description = "Comma-separated list of output formats: follow-boundary, follow-boundary-area,"
					+ " points, points-simple, grid-image, basins, stations. Specify the output directory with the"
					+ " --output-dir parameter.")
	List<String> output = Arrays.asList("follow-boundary", "points");

	/**
	 * Setting any of these single-file options switches off directory mode completely (see
	 * doOutputDir).
	 */
	@Parameter(names = "--output-basins", description = "Output used basins.", converter = PathConverter.class)
	Path outputBasins;

	@Parameter(names = "--output-points-simple", description = "Output data points.", converter = PathConverter.class)
	Path outputPointsSimple;

	@Parameter(names = "--output-points", description = "Output data points with depth values.",
			converter = PathConverter.class)
	Path outputPoints;

	@Parameter(names = "--output-follow-boundary", description = "Output boundary with follow-boundary algorithm.",
			converter = PathConverter.class)
	Path outputFollowBoundary;

	@Parameter(names = "--output-follow-boundary-area",
			description = "Output area of the geometry of the follow-boundary algorithm.", converter = PathConverter.class)
	Path outputFollowBoundaryArea;

	@Parameter(names = "--output-grid-image", description = "Output data as image based on the topography grid.",
			converter = PathConverter.class)
	Path outputGridImage;

	@Parameter(names = "--output-stations", description = "Output stations as points.", converter = PathConverter.class)
	Path outputStations;

	/**
	 * Shared by the simple-points, points, follow-boundary, basin and station outputs.
	 */
	private ShapefileExporter shapefileExporter = new ShapefileExporter();

	/**
	 * Output the data columns as points through the shapefile exporter.
	 *
	 */
	void outputPointsSimple(Topography topography, String prefix, double[][] data) {
		// If neither the single-file option nor the directory is set, the path stays null and is
		// still handed to the exporter.
		Path outputPath = null;
		if (outputPointsSimple != null) {
			outputPath = outputPointsSimple;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + POINTS_SIMPLE_OUTPUT_PATH_PREFIX + ".shp");
		}
		DataPointGenerator dataPointGenerator = new DataPointGenerator(topography);
		try {
			log.info("Generating data points");
			List<Point> dataPoints = dataPointGenerator.generatePoints(data);
			log.info("Outputting data points to {}", outputPath);
			shapefileExporter.exportGeometries(outputPath, dataPoints);
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Writes one point layer that carries every named grid in the map as an attribute, the feature
	 * type being built from the map's keys; it targets the same path as outputDataFeatures.
	 */
	void outputConsolidatedDataFeatures(Topography topography, String prefix, Map<String, double[][]> data) {
		Path outputPath = null;
		if (outputPoints != null) {
			outputPath = outputPoints;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + POINTS_OUTPUT_PATH_PREFIX + ".shp");
		}
		DataFeatureGenerator dataFeatureGenerator = new DataFeatureGenerator(topography);
		try {
			log.info("Generating consolidated data point features");
			List<SimpleFeature> dataPoints = dataFeatureGenerator.generateConsolidatedFeatures(data);
			log.info("Outputting consolidated data point features to {}", outputPath);
			shapefileExporter.exportFeatures(outputPath, dataPoints, dataFeatureGenerator.getFeatureType(data.keySet()));
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Output the data columns as features through the shapefile exporter.
	 *
	 */
	void outputDataFeatures(Topography topography, String prefix, String name, double[][] data) {
		Path outputPath = null;
		if (outputPoints != null) {
			outputPath = outputPoints;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + POINTS_OUTPUT_PATH_PREFIX + ".shp");
		}
		DataFeatureGenerator dataFeatureGenerator = new DataFeatureGenerator(topography);
		try {
			log.info("Generating data point features");

			List<SimpleFeature> dataPoints = dataFeatureGenerator.generateFeatures(name, data);
			log.info("Outputting data point features to {}", outputPath);
			// The feature type lists only this one name, matching the single grid passed to
			// generateFeatures.
			shapefileExporter.exportFeatures(outputPath, dataPoints, dataFeatureGenerator.getFeatureType(Collections.singletonList(name)));
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Computes follow-boundary polygons for the grid, merges them into one geometry and then
	 * checks both follow-boundary flags itself, writing the shapefile, the area file, or both.
	 * Generator failures and write failures, including those raised by outputFollowBoundaryArea,
	 * are logged here rather than rethrown.
	 */
	void outputFollowBoundary(Topography topography, String prefix, CoordinateReferenceSystem crs, double[][] data) {
		PolygonMerger polygonMerger = new PolygonMerger();

		Path outputPath = null;
		if (outputFollowBoundary != null) {
			outputPath = outputFollowBoundary;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + FOLLOW_BOUNDARY_OUTPUT_PATH_PREFIX + ".shp");
		}

		try {
			log.info("Generating boundaries using follow-boundary");
			FollowBoundaryGenerator fb = new FollowBoundaryGenerator(data, topography);
			Collection<Polygon> boundaries = fb.generateBoundary();

			// The area is computed from this merged geometry, not from the separate polygons.
			Geometry combinedBoundaries = polygonMerger.mergePolygons(boundaries);

			if (doOutputFollowBoundary()) {
				log.info("Outputting follow-boundaries to {}", outputPath);
				shapefileExporter.exportGeometry(outputPath, combinedBoundaries);
			}
			if (doOutputFollowBoundaryArea()) {
				outputFollowBoundaryArea(combinedBoundaries, prefix, crs);
			}
		} catch (UncheckedIOException | GeneratorException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Output the area of a geometry.
	 *
	 */
	void outputFollowBoundaryArea(Geometry geometry, String prefix, CoordinateReferenceSystem crs) {
		AreaGenerator areaGenerator = new AreaGenerator();
		// The format has a fraction-digit limit that never rounds in practice, no grouping, and a
		// '.' separator regardless of locale, so 12345.678 is written as "12345.678", not
		// "12,345.678" or "12.345,678".
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(Integer.MAX_VALUE);
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
		decimalFormatSymbols.setDecimalSeparator('.');
		format.setGroupingUsed(false);
		format.setDecimalFormatSymbols(decimalFormatSymbols);

		Path outputPath = null;
		if (outputFollowBoundaryArea != null) {
			// ".txt" is always appended to the option's value, so "--output-follow-boundary-area
			// area" gives "area.txt", while "area.txt" gives "area.txt.txt".
			outputPath = Paths.get(outputFollowBoundaryArea + ".txt");
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + FOLLOW_BOUNDARY_AREA_OUTPUT_PATH_PREFIX + ".txt");
		}

		try {
			log.info("Generating area of follow-boundary");
			double area = areaGenerator.generateArea(geometry, crs);
			log.info("Outputting follow-boundaries area to {}", outputPath);
			// The file holds only the formatted number, with no newline.
			Files.write(outputPath, format.format(area).getBytes());
		} catch (IOException e) {
			// Rethrown unchecked, so outputFollowBoundary's catch logs it instead of ending the
			// run.
			throw new UncheckedIOException("Area could not be written", e);
		}
	}

	/**
	 * Output data as images based on the grid.
	 *
	 */
	void outputGridImage(Topography topography, String prefix, List<double[][]> dataAreas) {
		ImageExporter imageExporter = new ImageExporter(topography);
		Path outputPath = null;
		if (outputGridImage != null) {
			outputPath = outputGridImage;
		} else if (outputDir != null) {
			// Directory mode writes a PNG named from the prefix; a single-file path is used
			// exactly as given.
			outputPath = outputDir.resolve(prefix + GRID_IMAGE_OUTPUT_PATH_PREFIX + ".png");
		}
		try {
			log.info("Outputting grid-image to {}", outputPath);
			imageExporter.export(outputPath, dataAreas);
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Output the basin polygons as a shapefile.
	 *
	 */
	void outputBasins(Topography topography) {
		Path outputPath = null;
		if (outputBasins != null) {
			outputPath = outputBasins;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(BASINS_OUTPUT_PATH + ".shp");
		}
		log.info("Outputting basins to {}", outputPath);
		// Every basin of the topography is written, each as its own polygon geometry.
		List<Basin> basins = topography.getBasins();
		List<Polygon> basinPolygons = basins.stream().map(Basin::getPolygon).collect(Collectors.toList());
		try {
			shapefileExporter.exportGeometries(outputPath, basinPolygons);
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Writes one point feature per station; the attribute layout comes from the data columns given
	 * to StationGenerator.
	 */
	void outputStations(String prefix, List<Measurements> measurementsList, List<DataColumn> dataColumns) {
		Path outputPath = null;
		if (outputStations != null) {
			outputPath = outputStations;
		} else if (outputDir != null) {
			outputPath = outputDir.resolve(prefix + STATIONS_OUTPUT_PATH_PREFIX + ".shp");
		}
		log.info("Outputting stations points to {}", outputPath);
		StationGenerator stationGenerator = new StationGenerator(dataColumns);
		try {
			List<SimpleFeature> stations = stationGenerator.generateStationFeatures(measurementsList);
			shapefileExporter.exportFeatures(outputPath, stations, stationGenerator.getFeatureType());
		} catch (UncheckedIOException e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Check additional parameters not checked by the normal parameter validation. If
	 * a check fails, throw a ParameterException describing the failed check.
	 *
	 * @throws ParameterException
	 */
	void checkParameters() throws ParameterException {
		// Check basin output file
		if (outputBasins != null && Files.exists(outputBasins) && !Files.isWritable(outputBasins)) {
			// These checks only reject a path that already exists and is not writable; a path that
			// does not exist yet passes.
			throw new ParameterException("Basin output file is not writable");
		}
		if (outputPointsSimple != null && Files.exists(outputPointsSimple) && !Files.isWritable(outputPointsSimple)) {
			throw new ParameterException("Simple points output file is not writable");
		}
		if (outputPoints != null && Files.exists(outputPoints) && !Files.isWritable(outputPoints)) {
			throw new ParameterException("Points output file is not writable");
		}
		if (outputFollowBoundary != null && Files.exists(outputFollowBoundary)
				&& !Files.isWritable(outputFollowBoundary)) {
			throw new ParameterException("Follow-boundary output file is not writable");
		}
		if (outputFollowBoundaryArea != null && Files.exists(outputFollowBoundaryArea)
				&& !Files.isWritable(outputFollowBoundaryArea)) {
			throw new ParameterException("Follow-boundary area output file is not writable");
		}
		if (outputGridImage != null && Files.exists(outputGridImage) && !Files.isWritable(outputGridImage)) {
			throw new ParameterException("Grid-image output file is not writable");
		}
		// Check output dir parameter
		if (!(output == null || output.stream().allMatch(value -> "follow-boundary".equals(value)
				|| "follow-boundary-area".equals(value) || "points-simple".equals(value) || "points".equals(value)
				|| "grid-image".equals(value) || "basins".equals(value) || "stations".equals(value)))) {
			throw new ParameterException("--output list can only contain follow-boundary, follow-boundary-area,"
					+ " points-simple, points, grid-image, basins or stations");
		}
		// Check if correct parameter combination is chosen
		if (!(doOutputSingle() || doOutputDir())) {
			throw new ParameterException("Output not correctly specified. Either use specific output parameters or"
					+ " specify an output directory and output formats");
		}
	}

	/**
	 * Check if any of the single output parameters are specified. The single output
	 * parameters are one file output for a specific kind.
	 *
	 */
	boolean doOutputSingle() {
		// True as soon as one single-file option is set, whatever the output list contains.
		return outputBasins != null || outputPointsSimple != null || outputPoints != null
				|| outputFollowBoundary != null || outputFollowBoundaryArea != null || outputGridImage != null
				|| outputStations != null;
	}

	/**
	 * Check if directory output is specified. That means no single output parameter
	 * is set, the outputDir parameter is set and the output list contains at least
	 * one value.
	 *
	 */
	boolean doOutputDir() {
		// Because doOutputSingle must be false, the two modes never mix: with --output-points set,
		// the directory and --output list are ignored even if they name more formats.
		return !doOutputSingle() && outputDir != null && output != null && !output.isEmpty();
	}

	/**
	 * Check if simple points need to be output.
	 *
	 */
	boolean doOutputPointsSimple() {
		// Each predicate follows this pattern: its own single-file option, or directory mode plus
		// its exact name in the output list.
		return outputPointsSimple != null || (doOutputDir() && output.contains("points-simple"));
	}

	/**
	 * Check if points need to be output.
	 *
	 */
	boolean doOutputPoints() {
		return outputPoints != null || (doOutputDir() && output.contains("points"));
	}

	/**
	 * Check if follow-boundaries need to be output
	 *
	 */
	boolean doOutputFollowBoundary() {
		return outputFollowBoundary != null || (doOutputDir() && output.contains("follow-boundary"));
	}

	/**
	 * Check if follow-boundaries area needs to be output
	 *
	 */
	boolean doOutputFollowBoundaryArea() {
		return outputFollowBoundaryArea != null || (doOutputDir() && output.contains("follow-boundary-area"));
	}

	/**
	 * Check if grid-image needs to be output
	 *
	 */
	boolean doOutputGridImage() {
		return outputGridImage != null || (doOutputDir() && output.contains("grid-image"));
	}

	/**
	 * Check if basins need to be output.
	 *
	 */
	boolean doOutputBasins() {
		return outputBasins != null || (doOutputDir() && output.contains("basins"));
	}

	/**
	 * Stations follow the same rule under the name "stations".
	 */
	boolean doOutputStations() {
		return outputStations != null || (doOutputDir() && output.contains("stations"));
	}
}
