/*
 * Produces a lat-by-lon grid of layer boundary depths.
 */
package de.dalvivan.gisanox.layer;

public interface LayerBoundary {
    double[][] layerDepth();
}
