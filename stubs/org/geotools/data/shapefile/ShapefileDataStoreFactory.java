/*
 * Stand-in for the GeoTools class org.geotools.data.shapefile.ShapefileDataStoreFactory, which is
 * not served here. Only createNewDataStore.
 */
package org.geotools.data.shapefile;

import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Map;

public class ShapefileDataStoreFactory {

    /**
     * @param params "url": the file URL of the .shp file; other entries, such as "create spatial
     *               index", are not read
     * @return a store that writes the shapefile at that place
     */
    public ShapefileDataStore createNewDataStore(Map<String, Serializable> params) {
        URL url = (URL) params.get("url");
        return new ShapefileDataStore(Paths.get(URI.create(url.toExternalForm())));
    }
}
