/*
 * Stand-in for de.fraunhofer.igd.visanox.converter.anoxic.VolumeInterpolation, which is not served
 * here: ordinary kriging of the O2 and H2S boundary depths within each basin, handing on to Smile.
 * Only what KrigingDepthProvider calls.
 */
package de.fraunhofer.igd.visanox.converter.anoxic;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleBinaryOperator;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import smile.interpolation.KrigingInterpolation;

public class VolumeInterpolation {

    /**
     * Marks a missing value, in the data and in the estimates.
     */
    private static final double NO_VALUE = -999;

    private final GeometryFactory geometryFactory = new GeometryFactory();

    private final Map<String, Polygon> basins;

    /**
     * Per basin name, the estimators of O2 and H2S in that order; null where the basin has none.
     */
    private final Map<String, DoubleBinaryOperator[]> estimators = new HashMap<>();

    /**
     * @param emptyBasinO2  basins that get no O2 estimate
     * @param emptyBasinH2S basins that get no H2S estimate
     * @param flag          not read here
     */
    public VolumeInterpolation(Map<String, Polygon> basins, List<GridPointData> data, Set<String> emptyBasinO2,
            Set<String> emptyBasinH2S, boolean flag) throws IOException, ParseException {
        this.basins = basins;
        for (String basin : basins.keySet()) {
            estimators.put(basin, new DoubleBinaryOperator[] {
                    emptyBasinO2.contains(basin) ? null : estimator(basin, data, point -> point.o2),
                    emptyBasinH2S.contains(basin) ? null : estimator(basin, data, point -> point.h2s) });
        }
    }

    /**
     * @return the kriging over the basin's points that have a value, null where there are none
     */
    private static DoubleBinaryOperator estimator(String basin, List<GridPointData> data,
            ToDoubleFunction<GridPointData> value) {
        List<GridPointData> points = data.stream()
                .filter(point -> basin.equals(point.basinName) && value.applyAsDouble(point) != NO_VALUE)
                .collect(Collectors.toList());
        if (points.isEmpty()) {
            return null;
        }
        double[][] x = new double[points.size()][];
        double[] y = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            x[i] = new double[] { points.get(i).lon, points.get(i).lat };
            y[i] = value.applyAsDouble(points.get(i));
        }
        // The kriging weights sum to one, so equal values, or a single one, are the estimate
        // everywhere; Smile's variogram can't be fitted to them.
        if (Arrays.stream(y).distinct().count() == 1) {
            return (lon, lat) -> y[0];
        }
        KrigingInterpolation kriging = new KrigingInterpolation(x, y);
        return (lon, lat) -> kriging.interpolate(lon, lat);
    }

    /**
     * @param values not read here
     * @param index  not read here
     * @return the O2 and the H2S boundary depth estimated at (lon, lat) from the points of the
     *         basin there, -999 for none
     */
    public double[] ordinaryKriging(double lon, double lat, double[] values, int index) {
        double[] estimate = { NO_VALUE, NO_VALUE };
        Point point = geometryFactory.createPoint(new Coordinate(lon, lat));
        basins.entrySet().stream().filter(basin -> basin.getValue().contains(point)).findAny().ifPresent(basin -> {
            DoubleBinaryOperator[] basinEstimators = estimators.get(basin.getKey());
            for (int i = 0; i < estimate.length; i++) {
                if (basinEstimators[i] != null) {
                    estimate[i] = basinEstimators[i].applyAsDouble(lon, lat);
                }
            }
        });
        return estimate;
    }
}
