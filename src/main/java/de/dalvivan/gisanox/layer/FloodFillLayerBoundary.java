/*
 * Builds a layer boundary grid by flood filling from each station that has a boundary depth. Each
 * fill covers the connected cells of the station's basin whose water is deeper than that station's
 * boundary depth. Stations are processed from the deepest boundary to the shallowest, so a later,
 * shallower fill can overwrite cells painted earlier. Cells no fill reaches stay negative
 * infinity.
 */
package de.dalvivan.gisanox.layer;

import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.topography.Basin;
import de.dalvivan.gisanox.topography.Topography;

import java.util.Arrays;

public class FloodFillLayerBoundary implements LayerBoundary {

	private Topography topography;
	private Measurements measurements;

	public FloodFillLayerBoundary(Topography topography, Measurements measurements) {
		this.topography = topography;
		this.measurements = measurements;
	}

	@Override
	public double[][] layerDepth() {
		final double[][] grid = new double[topography.getLatSize()][topography.getLonSize()];
		for (double[] row : grid) {
			// checkAlreadyFilled treats any value of 0 or more as filled, so this unfilled marker
			// must stay negative.
			Arrays.fill(row, Double.NEGATIVE_INFINITY);
		}

		// The comparator puts o2 before o1, giving descending boundary depth.
		measurements.getStationsWithBoundaryDepths().stream().sorted((o1, o2) -> Double.compare(o2.getBoundaryDepth(), o1.getBoundaryDepth())).forEach(station -> {
				Basin basin = topography.getBasin(station.getLat(), station.getLon());
				// Stations lying outside every basin start no fill.
				if (null != basin) {
					final double boundaryDepth = station.getBoundaryDepth();
					FloodFill ff = new FloodFill();
					ff.floodFill(new FloodFill.Data() {
						@Override
						public int getLatSize() {
							return topography.getLatSize();
						}

						@Override
						public int getLonSize() {
							return topography.getLonSize();
						}

						@Override
						public boolean checkFill(int latIx, int lonIx) {
							// A cell qualifies only if its water is strictly deeper than the
							// boundary and it lies inside the station's basin, which stops the
							// fill at basin edges.
							return boundaryDepth < topography.getWaterDepth(latIx, lonIx) &&
								basin.contains(topography.getLat(latIx), topography.getLon(lonIx));
						}

						@Override
						public boolean checkAlreadyFilled(int latIx, int lonIx) {
							return grid[latIx][lonIx] >= 0;
						}

						@Override
						public void fill(int latIx, int lonIx) {
							grid[latIx][lonIx] = boundaryDepth;
						}
					}, topography.getIx(station.getLat(), station.getLon()));
				}
			}
		);

		return grid;
	}


}
