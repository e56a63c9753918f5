/*
 * Serves as a base for factories that create a layer boundary from measurements. Topography and
 * coordinate reference system are set on the factory through setters and exposed through getters.
 */
package de.dalvivan.gisanox.layer;

import de.dalvivan.gisanox.measurements.Measurements;
import de.dalvivan.gisanox.topography.Topography;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

public abstract class LayerBoundaryFactory {

    /**
     * Neither field is set by a constructor, so both stay null until their setters are called.
     */
    private Topography topography;
    private CoordinateReferenceSystem crs;

    public abstract LayerBoundary create(Measurements measurements);

    public Topography getTopography() {
        return topography;
    }

    public void setTopography(Topography topography) {
        this.topography = topography;
    }

    public CoordinateReferenceSystem getCrs() {
        return crs;
    }

    public void setCrs(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }
}
