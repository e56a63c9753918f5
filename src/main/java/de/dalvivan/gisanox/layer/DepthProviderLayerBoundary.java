/*
 * Builds a layer boundary grid by asking a depth provider for the depth at every topography cell.
 * A cell keeps that depth only if it is water and at least that deep, and gets negative infinity
 * otherwise.
 */
package de.dalvivan.gisanox.layer;

import de.dalvivan.gisanox.topography.Topography;

public class DepthProviderLayerBoundary implements LayerBoundary {

    private Topography topography;
    private DepthProvider depthProvider;

    public DepthProviderLayerBoundary(Topography topography, DepthProvider depthProvider) {
        this.topography = topography;
        this.depthProvider = depthProvider;
    }

    @Override
    public double[][] layerDepth() {
        double[][] grid = new double[topography.getLatSize()][topography.getLonSize()];

        for (int latIx = 0; latIx < topography.getLatSize(); latIx++) {
            for (int lonIx = 0; lonIx < topography.getLonSize(); lonIx++) {
                double depth = depthProvider.getDepth(latIx, lonIx);
                // A provider answer of positive infinity fails the containment check against any
                // finite water depth, so such cells become negative infinity.
                grid[latIx][lonIx] = containsBoundary(latIx, lonIx, depth) ? depth : Double.NEGATIVE_INFINITY;
            }
        }

        return grid;
    }

    /**
     * True only for water cells whose water depth reaches the given depth; e.g. depth 80 is kept
     * at a cell 100 deep and dropped at one 60 deep.
     */
    private boolean containsBoundary(int latIx, int lonIx, double depth) {
        return topography.isWater(latIx, lonIx) &&
                depth <= topography.getWaterDepth(latIx, lonIx);
    }
}
