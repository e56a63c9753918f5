/*
 * Turns station measurements into point features for a shapefile, one feature per station id.
 * getFeatureType defines a point geometry, a string id and one double attribute per data column.
 * generateStationFeatures groups every station by id and measurement name. It then fills each
 * feature's attributes with the boundary depth under the measurement name and takes the position
 * from one of the grouped stations.
 */
package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import de.dalvivan.gisanox.commandline.parameter.DataColumn;
import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.measurements.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates the station features
 *
 */
public class StationGenerator {

    private final Logger log = LoggerFactory.getLogger(StationGenerator.class);
    public static final String GEOMETRY_FEATURE_NAME = "the_geom";
    public static final String ID_FEATURE_NAME = "id";

    private List<DataColumn> dataColumns;

    public StationGenerator(List<DataColumn> dataColumns) {
        this.dataColumns = dataColumns;
    }

    /**
     * Creates the shapefile feature type
     *
     * @return the feature type
     */
    public SimpleFeatureType getFeatureType() {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Shape");
        builder.setCRS(DefaultGeographicCRS.WGS84);
        builder.add(GEOMETRY_FEATURE_NAME, Point.class);
        builder.add(ID_FEATURE_NAME, String.class);
        // Columns are added in list order after geometry and id, each as Double to match the
        // boundary depths set in generateStationFeatures.
        dataColumns.forEach((dataColumn) -> builder.add(dataColumn.getName(), Double.class));
        return builder.buildFeatureType();
    }

    /**
     * Generates the station features
     *
     * @param measurements The Measurement
     * @return The features
     */
    public List<SimpleFeature> generateStationFeatures(List<Measurements> measurements) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        // One builder is reused for every station; buildFeature resets its values after each
        // feature, so an attribute not set for a station is left null.
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(getFeatureType());

        Map<String, Map<String, Station>> consolidatedData = consolidateData(measurements);

        List<SimpleFeature> features = new ArrayList<>();
        consolidatedData.forEach((id, values) -> {
            log.trace("Creating station feature for {}", id);

            featureBuilder.set(ID_FEATURE_NAME, id);
            // Attributes are looked up by measurement name, so each measurement name has to match
            // one of the data column names given to the constructor.
            values.forEach((columnName, station) -> featureBuilder.set(columnName, station.getBoundaryDepth()));

            // The inner map is never empty, because entries are created only just before a put, so
            // the entry is non-null; which station supplies the position is unspecified because
            // the map is a HashMap.
            Map.Entry<String, Station> entry = values.entrySet().stream().findFirst().orElse(null);
            featureBuilder.set(GEOMETRY_FEATURE_NAME, geometryFactory.createPoint(new Coordinate(entry.getValue().getLon(), entry.getValue().getLat())));

            // The station id also serves as the feature id; the output order follows HashMap
            // iteration and is unspecified.
            features.add(featureBuilder.buildFeature(id));
        });

        return features;
    }

    /**
     * Consolidates the data from the measured values
     *
     * @param measurements The measured data
     * @return The consolidated data
     */
    private Map<String, Map<String, Station>> consolidateData(List<Measurements> measurements) {
        // Keyed by station id, then by measurement name; a station listed twice under one
        // measurement keeps only the later entry.
        Map<String, Map<String, Station>> consolidatedData = new HashMap<>();

        measurements.forEach((measurement) -> measurement.getStations().forEach((station) -> {
            Map<String, Station> entry = consolidatedData.computeIfAbsent(station.getId(), k -> new HashMap<>());
            entry.put(measurement.getName(), station);
        }));

        return consolidatedData;
    }

}
