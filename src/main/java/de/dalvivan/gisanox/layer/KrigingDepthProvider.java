/*
 * Estimates the boundary depth at any grid cell by ordinary kriging over station measurements,
 * using VolumeInterpolation. The constructor builds the interpolation once from three inputs.
 * These are the basin polygons keyed by name, one data point per station with its cell's water
 * depth and boundary depth, and the basins lacking a set boundary depth. getDepth then queries
 * that interpolation for each cell.
 */
package de.dalvivan.gisanox.layer;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import de.fraunhofer.igd.visanox.converter.anoxic.GridPointData;
import de.fraunhofer.igd.visanox.converter.anoxic.VolumeInterpolation;
import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.topography.Basin;
import de.dalvivan.gisanox.topography.Topography;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class KrigingDepthProvider implements DepthProvider {

	private Topography topography;

	private VolumeInterpolation volumeInterpolation;

	public KrigingDepthProvider(Topography topography, Measurements measurements) {
		this.topography = topography;

		// Basins are keyed by toString, and the same strings name station basins and fill both
		// empty-basin sets; toMap throws on duplicate names.
		Map<String, Polygon> basins = topography.getBasins().stream().collect(Collectors.toMap(Basin::toString, Basin::getPolygon));

		List<GridPointData> iowData = measurements.getStations().stream().map(station -> {

			String basinName = station.getBasin() != null ? station.getBasin().toString() : null;
			int[] depthIx = topography.getIx(station.getLat(), station.getLon());
			double depth = topography.getWaterDepth(depthIx[0], depthIx[1]);


			// Boundary depths of 999 or more, which Station.boundaryDepthSet treats as unset, are
			// passed as -999.
			return new GridPointData(station.getLon(), station.getLat(), depth,
				-999., station.getBoundaryDepth() >= 999 ? -999 : station.getBoundaryDepth(),
				0., 0., 0., 0., 0., 0., basinName);
		}).collect(Collectors.toList());

		// Starts with every basin and removes each one having at least one station with a set
		// boundary depth.
		Set<String> emptyBasinO2 = topography.getBasins().stream().map(Basin::toString).collect(Collectors.toSet());
		measurements.getStations().forEach(station -> {
			if (station.boundaryDepthSet() && station.getBasin() != null) {
				emptyBasinO2.remove(station.getBasin().toString());
			}
		});

		// This second set holds every basin; nothing is removed from it.
		Set<String> emptyBasinH2S = topography.getBasins().stream().map(Basin::toString).collect(Collectors.toSet());

		try {
			volumeInterpolation = new VolumeInterpolation(basins, iowData, emptyBasinO2, emptyBasinH2S, false);

		} catch (IOException ex) {
			// Checked exceptions are rethrown unchecked, so a failed setup aborts construction.
			throw new UncheckedIOException("Cannot create volume interpolation", ex);
		} catch (ParseException ex) {
			throw new RuntimeException("Cannot create volume interpolation", ex);
		}
	}

	@Override
	public double getDepth(int latIx, int lonIx) {

		// Kriging takes longitude before latitude; the first element of the returned array is used
		// as the depth.
		double kriging = volumeInterpolation.ordinaryKriging(topography.getLon(lonIx), topography.getLat(latIx), new double[0], 0)[0];

		// Negative estimates become positive infinity, which the containment check in
		// DepthProviderLayerBoundary rejects.
		if (kriging < 0) {
			kriging = Double.POSITIVE_INFINITY;
		}

		return kriging;
	}
}
