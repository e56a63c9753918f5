/*
 * Stand-in for de.fraunhofer.igd.visanox.converter.anoxic.GridPointData, which is not served here:
 * one measured point for VolumeInterpolation. Only the constructor KrigingDepthProvider calls.
 */
package de.fraunhofer.igd.visanox.converter.anoxic;

public class GridPointData {

    final double lon;
    final double lat;
    final double h2s;
    final double o2;
    final String basinName;

    /**
     * @param depth     the water depth at the point; not read here
     * @param h2s       the H2S boundary depth, -999 where there is none
     * @param o2        the O2 boundary depth, -999 where there is none
     * @param extra1    this and the five after it are not read here; the caller passes zeros
     * @param basinName the basin the point lies in, null for none
     */
    public GridPointData(double lon, double lat, double depth, double h2s, double o2, double extra1, double extra2,
            double extra3, double extra4, double extra5, double extra6, String basinName) {
        this.lon = lon;
        this.lat = lat;
        this.h2s = h2s;
        this.o2 = o2;
        this.basinName = basinName;
    }
}
