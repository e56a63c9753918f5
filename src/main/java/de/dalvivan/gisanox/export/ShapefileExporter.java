/*
 * Writes geometries or prepared features as a shapefile. The geometry entry points derive a
 * feature type whose single geometry attribute takes the class of the first geometry, wrap each
 * geometry in a feature, and pass everything to the three-argument exportFeatures, which creates
 * the store, writes the schema and adds the features in one committed transaction.
 */
package de.dalvivan.gisanox.export;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.DefaultTransaction;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapefileExporter {

    public static final String EXTENSION = ".shp";

    public void exportGeometry(Path destination, Geometry geometry) {
        // The attribute type is the geometry's runtime class, e.g. a MultiPolygon gives a
        // MultiPolygon column.
        export(destination, Collections.singletonList(geometry), geometry.getClass());
    }

    public void exportGeometries(Path destination, Collection<? extends Geometry> geometries) {
        Class clazz = null; // maybe this should return EMPTY
        if(!geometries.isEmpty()) {
            // Only the first element fixes the class; every other geometry is written under that
            // same attribute type.
            clazz = geometries.iterator().next().getClass();
        }

        export(destination, geometries, clazz);
    }

    public void export(Path destination, Collection<? extends Geometry> geometries, Class shapeClass) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Shape");
        builder.setCRS(DefaultGeographicCRS.WGS84);
        // Without a class, as for an empty collection, the column is declared as Polygon.
        builder.add("the_geom", shapeClass != null ? shapeClass : Polygon.class);

        SimpleFeatureType type = builder.buildFeatureType();

        List<SimpleFeature> features = new ArrayList<>();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(type);

        geometries.forEach(g -> {
            // add fills the next attribute slot, here the only one; buildFeature with a null id
            // lets GeoTools assign one and clears the builder for the next geometry.
            featureBuilder.add(g);
            features.add(featureBuilder.buildFeature(null));
        });

        exportFeatures(destination, features, type);
    }

    public void exportFeatures(Path destination, List<SimpleFeature> features) {
        SimpleFeatureType type = null; // maybe this should return EMPTY
        if(!features.isEmpty()) {
            type = features.get(0).getType();
        }

        exportFeatures(destination, features, type);
    }

    public void exportFeatures(Path destination, List<SimpleFeature> features, SimpleFeatureType type) {
        ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
        ShapefileDataStore dataStore = null;

        try {
            Map<String, Serializable> params = new HashMap<>();
            params.put("url", destination.toUri().toURL());
            // These keys are read by ShapefileDataStoreFactory: the target file location and a
            // request to also build a spatial index.
            params.put("create spatial index", Boolean.TRUE);

            dataStore = (ShapefileDataStore) dataStoreFactory.createNewDataStore(params);
            dataStore.createSchema(type);

            SimpleFeatureStore featureStore = (SimpleFeatureStore) dataStore.getFeatureSource();
            SimpleFeatureCollection collection = new ListFeatureCollection(type, features);

            // commit is reached only after addFeatures succeeds; an IOException from either is
            // rethrown unchecked below, and the transaction is closed in both cases.
            try(Transaction transaction = new DefaultTransaction("create")) {
                featureStore.setTransaction(transaction);
                featureStore.addFeatures(collection);
                transaction.commit();
            }
        } catch(IOException e) {
            throw new UncheckedIOException("Output shape at " + destination + " could not be written", e);
        } finally {
            // The store is null when creation failed before assignment; otherwise it is disposed
            // on success and failure alike to release its resources.
            if(dataStore != null) {
                dataStore.dispose();
            }
        }
    }
}
