/*
 * Loads stations from comma-separated text and answers queries over them. Both read methods skip
 * five header lines. They take the id, longitude and latitude from columns 0 to 2 and the boundary
 * depth from a caller-chosen column, and look up each station's basin in the topography. The
 * station list stays null until a read call, so queries must come after one.
 */
package de.dalvivan.gisanox.measurements;

import de.dalvivan.gisanox.topography.Basin;
import de.dalvivan.gisanox.topography.Topography;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Measurements {

	private static final String SEPARATOR = ",";
	private Topography topography;
	private String name;
	private List<Station> stations;

	public Measurements(Topography topography, String name) {
		this.topography = topography;
		this.name = name;
	}

	public void read(Path sourcePath, int dataColumnIx) {
		try (BufferedReader reader = Files.newBufferedReader(sourcePath, Charset.forName("UTF-8"))) {

			// Column 2 is latitude and column 1 longitude, and getBasin takes them in that lat,
			// lon order; a row with too few fields or a non-numeric value throws an unchecked
			// exception that is not caught here.
			stations = reader.lines().skip(5)
				.map(line -> Arrays.asList(line.split(SEPARATOR)))
				.map(fields -> new Station(
					fields.get(0),
					Double.parseDouble(fields.get(1)),
					Double.parseDouble(fields.get(2)),
					Float.parseFloat(fields.get(dataColumnIx)),
					topography.getBasin(Double.parseDouble(fields.get(2)), Double.parseDouble(fields.get(1)))
				))
				.collect(Collectors.toList());
		} catch (IOException ex) {
			throw new UncheckedIOException("Measurements could not be read.", ex);
		}
	}

	public void read(InputStream sourceIS, int dataColumnIx) {
		// This overload parses exactly as the Path overload does; closing the reader in
		// try-with-resources also closes the given stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(sourceIS, "UTF-8"))) {

			stations = reader.lines().skip(5)
				.map(line -> Arrays.asList(line.split(SEPARATOR)))
				.map(fields -> new Station(
					fields.get(0),
					Double.parseDouble(fields.get(1)),
					Double.parseDouble(fields.get(2)),
					Float.parseFloat(fields.get(dataColumnIx)),
					topography.getBasin(Double.parseDouble(fields.get(2)), Double.parseDouble(fields.get(1)))
				))
				.collect(Collectors.toList());
		} catch (IOException ex) {
			throw new UncheckedIOException("Measurements could not be read.", ex);
		}
	}

	/**
	 * A null basin gives an empty list; otherwise stations are matched by reference identity with
	 * the basin object, not by equals.
	 */
	public List<Station> getStations(Basin basin) {

		if (basin == null) {
			return new ArrayList<>(0);
		}

		return stations.stream()
			.filter(station -> station.getBasin() == basin)
			.collect(Collectors.toList());
	}

	/**
	 * Keeps only stations whose boundary depth is below 999, in a new list on each call.
	 */
	public List<Station> getStationsWithBoundaryDepths() {
		return stations.stream().filter(Station::boundaryDepthSet).collect(Collectors.toList());
	}

	/**
	 * Returns the stored list itself rather than a copy.
	 */
	public List<Station> getStations() {
		return stations;
	}

	public String getName() {
		return name;
	}
}
