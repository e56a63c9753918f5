/*
 * Gives each grid cell the boundary depth of the nearest station in the same basin. Distance is
 * measured along the earth in the given coordinate reference system.
 */
package de.dalvivan.gisanox.layer;

import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.measurements.Station;
import de.dalvivan.gisanox.topography.Topography;

import java.util.Comparator;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class NearestStationDepthProvider implements DepthProvider {

	private Topography topography;
	private Measurements measurements;
	private CoordinateReferenceSystem crs;

	public NearestStationDepthProvider(Topography topography, Measurements measurements, CoordinateReferenceSystem crs) {
		this.topography = topography;
		this.measurements = measurements;
		this.crs = crs;
	}

	@Override
	public double getDepth(int latIx, int lonIx) {
		double lat = topography.getLat(latIx);
		double lon = topography.getLon(lonIx);
		// A cell outside every basin, or in a basin without stations, gets an empty list and falls
		// back to positive infinity; the nearest station is chosen regardless of whether its
		// boundary depth is set.
		return measurements.getStations(topography.getBasin(lat, lon)).stream()
			.min(Comparator.comparingDouble(s -> s.distanceTo(lat, lon, crs)))
			.map(Station::getBoundaryDepth)
			.orElse(Float.POSITIVE_INFINITY);
	}
}
