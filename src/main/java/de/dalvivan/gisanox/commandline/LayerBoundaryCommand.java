/*
 * Shared driver for the depth-calculation commands. run first validates the options, then loads
 * topography and basins, from files or from bundled resources. It hands them, with the decoded
 * coordinate system, to the factory that a subclass passes to the constructor, and sends each
 * input file through processInput. processInput reads every data column into Measurements, lets
 * the factory build a LayerBoundary per column and passes the resulting depth grid to the export
 * delegate. The factory's topography and the crs field are set only in run, so processInput
 * depends on run having reached that point.
 */
package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.ParametersDelegate;
import com.beust.jcommander.converters.PathConverter;

import de.dalvivan.gisanox.commandline.converter.DataColumnConverter;
import de.dalvivan.gisanox.commandline.parameter.DataColumn;
import de.dalvivan.gisanox.layer.LayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundaryFactory;
import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.topography.Topography;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.geotools.referencing.CRS;
import org.opengis.util.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command to handle simple processing of depth calculation.
 */
public abstract class LayerBoundaryCommand implements Runnable {
	private final Logger log = LoggerFactory.getLogger(LayerBoundaryCommand.class);

	/**
	 * Bundled classpath resources, used only when --topography or --basins is not given.
	 */
	private static final String TOPOGRAPHY_PATH = "iowtopo2_rev03.nc";
	private static final String BASINS_PATH_DEFAULT = "basins_default.wkt";
	/**
	 * Sentinel compared with the string form of the basins Path, so "--basins NONE" is never
	 * opened as a file.
	 */
	private static final String VALUE_BASINS_NONE = "NONE";

	@Parameter(names = {"--input", "-i"}, description = "Input file or directory. If a directory is specified, all *.lvl files will be processed", required = true, converter = PathConverter.class)
	private Path input;

	/**
	 * Without this option, O2 is read from column 3 and H2S from column 4; this list's order sets
	 * the order of dataAreas and measurementsList.
	 */
	@Parameter(names = "--data-column", converter = DataColumnConverter.class, description = "Column description used to read an input file in the form \"Data Name=Column Number\", e.g. \"O2=3\". Add multiple times for multiple columns.")
	private List<DataColumn> dataColumns = Arrays.asList(new DataColumn("O2", 3), new DataColumn("H2S", 4));

	@Parameter(names = "--topography", description = "Topography netCDF file", converter = PathConverter.class)
	private Path topographyPath;

	@Parameter(names = "--basins", description = "Basin specification as WKT file. Use '" + VALUE_BASINS_NONE + "' to create on basin encompassing the whole topography", converter = PathConverter.class)
	private Path basinsPath;

	@Parameter(names = "--crs", description = "Coordinate reference system used to output the area")
	private String crsCode = "EPSG:3035";

	@ParametersDelegate
	private ExportDelegate exportDelegate = new ExportDelegate();

	/**
	 * Decoded from crsCode in run and read later by processInput for the follow-boundary output.
	 */
	private CoordinateReferenceSystem crs;

	private LayerBoundaryFactory factory;

	/**
	 * Set the factory to use.
	 *
	 * @param factory factory implementation for creating layer boundary objects
	 */
	LayerBoundaryCommand(LayerBoundaryFactory factory) {
		this.factory = factory;
	}

	/**
	 * Transform input into output.
	 */
	@Override
	public void run() {
		// The delegate's checks run first; the own checks then use its doOutputDir to judge a
		// directory input.
		exportDelegate.checkParameters();
		checkParameters();

		Topography topography = new Topography();

		if (topographyPath != null) {
			log.info("Reading topography from {}", topographyPath);
			topography.read(topographyPath);
		} else {
			try (InputStream is = ClassLoader.getSystemResourceAsStream(TOPOGRAPHY_PATH)) {
				topography.read(is);
			} catch (IOException e) {
				log.error("Topography data cannot be read", e);
				throw new UncheckedIOException("Topography data cannot be read", e);
			}
		}

		// The NONE sentinel is tested before the path branch, so it overrides any file of that
		// name.
		if (basinsPath != null && VALUE_BASINS_NONE.equals(basinsPath.toString())) {
			log.info("Using basins {}", VALUE_BASINS_NONE);
			topography.useFullBasin();
		} else if (basinsPath != null) {
			log.info("Reading basins from {}", basinsPath);
			topography.readBasins(basinsPath);
		} else {
			log.info("Reading default basins");
			try (InputStream is = ClassLoader.getSystemResourceAsStream(BASINS_PATH_DEFAULT)) {
				topography.readBasins(is);
			} catch (IOException e) {
				throw new UncheckedIOException("Default basin data cannot be read", e);
			}
		}

		factory.setTopography(topography);

		// crsCode was already decoded once in checkParameters; a failure here still becomes a
		// ParameterException, which Main reports with the usage text.
		try {
			crs = CRS.decode(crsCode);
			factory.setCrs(crs);
		} catch (FactoryException e) {
			throw new ParameterException("Coordinate reference system could not be created");
		}

		try {
			// Created only in output-directory mode and only when missing; createDirectories also
			// creates missing parents.
			if (exportDelegate.doOutputDir() && !Files.exists(exportDelegate.outputDir)) {
				Files.createDirectories(exportDelegate.outputDir);
			}
		} catch (IOException e) {
			log.error("Output directory could not be created", e);
			throw new UncheckedIOException("Output directory could not be created", e);
		}

		// Basin export needs no input data, so it happens even when no per-input output is
		// requested.
		if (exportDelegate.doOutputBasins()) {
			exportDelegate.outputBasins(topography);
		}

		// Inputs are read only if at least one per-input output is enabled; otherwise run ends
		// after the basin export.
		if (exportDelegate.doOutputPointsSimple() || exportDelegate.doOutputPoints() || //
				exportDelegate.doOutputFollowBoundary() || exportDelegate.doOutputFollowBoundaryArea() || //
				exportDelegate.doOutputGridImage() || exportDelegate.doOutputStations()) {
			if (Files.isDirectory(input)) {
				// The glob matches only direct entries of the directory whose names end in .lvl;
				// subdirectories are not searched.
				try (DirectoryStream<Path> inputs = Files.newDirectoryStream(input, "*.lvl")) {
					// processInput catches UncheckedIOException itself, so one failing file is
					// logged and the rest are still processed.
					inputs.forEach(p -> processInput(topography, p));
				} catch (IOException e) {
					log.error("Input directory could not be read", e);
					throw new UncheckedIOException("Input directory could not be read", e);
				}
			} else {
				processInput(topography, input);
			}
		}
	}

	/**
	 * Check plausibility of the entered parameter.
	 */
	private void checkParameters() throws ParameterException {
		if (!Files.isReadable(input)) {
			throw new ParameterException("Input file is not readable");
		}

		// A directory input is accepted only together with output-directory mode, as the message
		// requests.
		if (Files.isDirectory(input) && !exportDelegate.doOutputDir()) {
			throw new ParameterException("Input is a directory but specific output parameters are used. " +
					"Use --output-dir and --output instead");
		}

		if (topographyPath != null && !Files.isReadable(topographyPath)) {
			throw new ParameterException("Topography file is not readable");
		}

		// The NONE sentinel is exempt from the readability check.
		if (basinsPath != null && !VALUE_BASINS_NONE.equals(basinsPath.toString()) && !Files.isReadable(basinsPath)) {
			throw new ParameterException("Basins file is not readable");
		}

		// Decoding here turns a bad code into a ParameterException before any data is read; an
		// unknown code and any other factory failure get different messages.
		try {
			CRS.decode(crsCode);
		} catch (NoSuchAuthorityCodeException e) {
			throw new ParameterException("Coordinate reference system code not understood");
		} catch (FactoryException e) {
			throw new ParameterException("Coordinate reference system could not be created");
		}
	}

	/**
	 * Parse an input source and calculate depth.
	 *
	 * @param topography topography used to read the input
	 * @param inputPath  input to process
	 */
	private void processInput(Topography topography, Path inputPath) {
		log.info("Processing input {}", inputPath);

		try {

			// For "cruise1.lvl" this gives "cruise1_", used for outputs that combine all columns.
			final String prefix = FilenameUtils.removeExtension(inputPath.getFileName().toString()) + "_";

			// Each column adds one Measurements; dataAreas gains an entry only when a layer
			// boundary is computed.
			List<double[][]> dataAreas = new ArrayList<>(dataColumns.size());

			List<Measurements> measurementsList = new ArrayList<>(dataColumns.size());

			dataColumns.forEach(dataColumn -> {

				log.info("Processing column {}", dataColumn.getName());

				Measurements measurements = new Measurements(topography, dataColumn.getName());
				measurements.read(inputPath, dataColumn.getColumnIx());

				measurementsList.add(measurements);

				// For "cruise1.lvl" and column O2 this gives "cruise1_O2_", used for per-column
				// outputs.
				final String columnPrefix = FilenameUtils.removeExtension(inputPath.getFileName().toString()) + "_" + dataColumn.getName() + "_";

				// Station output needs only the measurements, so with just that output enabled no
				// layer boundary is built.
				if (exportDelegate.doOutputPointsSimple() || exportDelegate.doOutputPoints() || exportDelegate.doOutputFollowBoundary() || exportDelegate.doOutputFollowBoundaryArea() || exportDelegate.doOutputGridImage()) {
					LayerBoundary layerBoundary = factory.create(measurements);
					final double[][] data = layerBoundary.layerDepth();

					dataAreas.add(data);

					if (exportDelegate.doOutputPointsSimple()) {
						exportDelegate.outputPointsSimple(topography, columnPrefix, data);
					}

					if (exportDelegate.doOutputPoints()) {
						exportDelegate.outputDataFeatures(topography, columnPrefix, dataColumn.getName(), data);
					}

					// Both follow-boundary flags share one call, which needs the crs decoded in
					// run.
					if (exportDelegate.doOutputFollowBoundary() || exportDelegate.doOutputFollowBoundaryArea()) {
						exportDelegate.outputFollowBoundary(topography, columnPrefix, crs, data);
					}
				}
			});

			// Runs after the column loop, so stations receive every column's measurements at once.
			if (exportDelegate.doOutputStations()) {
				exportDelegate.outputStations(prefix, measurementsList, dataColumns);
			}

			if (exportDelegate.doOutputGridImage()) {
				exportDelegate.outputGridImage(topography, prefix, dataAreas);
			}

		} catch (UncheckedIOException e) {
			// Only UncheckedIOException is caught; the input is skipped and logged without its
			// stack trace.
			log.error("Measurements could not be read for {}", inputPath);
		}
	}
}
