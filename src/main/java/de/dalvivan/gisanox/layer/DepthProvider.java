/*
 * Supplies a boundary depth for one grid cell, addressed by its latitude and longitude indices.
 */
package de.dalvivan.gisanox.layer;

public interface DepthProvider {
    double getDepth(int latIx, int lonIx);
}
