/*
 * Turns data grids into point features for export. getFeatureType defines the schema: a WGS84
 * point, the water depth and one Double attribute per data name. generateFeatures emits one
 * feature per non-negative cell of a single grid, and generateConsolidatedFeatures emits one
 * feature per cell where any of several grids is non-negative, carrying every grid's value.
 */
package de.dalvivan.gisanox.generator;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import de.dalvivan.gisanox.topography.Topography;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class DataFeatureGenerator {

    public static final String GEOMETRY_FEATURE_NAME = "the_geom";
    public static final String DEPTH_FEATURE_NAME = "depth";

    private Topography topography;

    public DataFeatureGenerator(Topography topography) {
        this.topography = topography;
    }

    public SimpleFeatureType getFeatureType(Collection<String> featureNames) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("DataPoint");
        builder.setCRS(DefaultGeographicCRS.WGS84);
        builder.add(GEOMETRY_FEATURE_NAME, Point.class);
        builder.add(DEPTH_FEATURE_NAME, Double.class);

        featureNames.forEach(name -> builder.add(name, Double.class));
        return builder.buildFeatureType();
    }

    public List<SimpleFeature> generateFeatures(String name, double[][] data) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(getFeatureType(Collections.singletonList(name)));

        List<SimpleFeature> features = new ArrayList<>();
        for(int latIx = 0; latIx < topography.getLatSize(); latIx++) {
            for(int lonIx = 0; lonIx < topography.getLonSize(); lonIx++) {
                // Negative values mark cells without data and are skipped; the grid is indexed
                // [latIx][lonIx] and must span the topography's sizes.
                if(data[latIx][lonIx] >= 0) {
                    // The point takes longitude as x and latitude as y, matching the
                    // longitude-first axis order of the WGS84 type.
                    featureBuilder.set(GEOMETRY_FEATURE_NAME, geometryFactory.createPoint(new Coordinate(topography.getLon(lonIx), topography.getLat(latIx))));
                    featureBuilder.set(DEPTH_FEATURE_NAME, topography.getWaterDepth(latIx, lonIx));
                    featureBuilder.set(name, data[latIx][lonIx]);
                    features.add(featureBuilder.buildFeature(null));
                }
            }
        }
        return features;
    }

    public List<SimpleFeature> generateConsolidatedFeatures(Map<String, double[][]> data) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(getFeatureType(data.keySet()));

        List<SimpleFeature> features = new ArrayList<>();
        for(int latIx = 0; latIx < topography.getLatSize(); latIx++) {
            for(int lonIx = 0; lonIx < topography.getLonSize(); lonIx++) {
                boolean hasData = false;
                for(Map.Entry<String, double[][]> entry : data.entrySet()) {
                    // hasData only records whether any grid is non-negative; every grid's value is
                    // set regardless, negatives included, e.g. grids a = -1 and b = 3.5 give one
                    // feature with a = -1.0 and b = 3.5.
                    hasData |= entry.getValue()[latIx][lonIx] >= 0;
                    featureBuilder.set(entry.getKey(), entry.getValue()[latIx][lonIx]);
                }

                // Values set for a cell without data stay in the builder, but every named
                // attribute is set again on the next cell, and geometry and depth right before
                // each build, so no stale value reaches a feature.
                if(hasData) {
                    featureBuilder.set(GEOMETRY_FEATURE_NAME, geometryFactory.createPoint(new Coordinate(topography.getLon(lonIx), topography.getLat(latIx))));
                    featureBuilder.set(DEPTH_FEATURE_NAME, topography.getWaterDepth(latIx, lonIx));
                    features.add(featureBuilder.buildFeature(null));
                }
            }
        }
        return features;
    }
}
