/*
 * Holds one measurement station with its id, position, boundary depth and basin, and computes
 * distances from it. A boundary depth of 999 or more means none was recorded.
 */
package de.dalvivan.gisanox.measurements;

import com.vividsolutions.jts.geom.Coordinate;

import de.dalvivan.gisanox.generator.GeneratorException;
import de.dalvivan.gisanox.topography.Basin;

import org.geotools.geometry.jts.JTS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

public class Station {

	/**
	 * Mean earth radius in metres, so the haversine distance is returned in metres.
	 */
	private static final int EARTH_RADIUS = 6371000;

	private String id;
	private double lon;
	private double lat;
	/**
	 * Built once in (lon, lat) order and reused by the CRS-based distance.
	 */
	private Coordinate coordinate;
	private float boundaryDepth;
	private Basin basin;

	public Station(String id, double lon, double lat, float boundaryDepth) {
		this.id = id;
		this.lon = lon;
		this.lat = lat;
		this.boundaryDepth = boundaryDepth;
		this.coordinate = new Coordinate(lon, lat);
	}

	public Station(String id, double lon, double lat, float boundaryDepth, Basin basin) {
		this(id, lon, lat, boundaryDepth);
		this.basin = basin;
	}

	/**
	 * Haversine great-circle distance on a sphere; e.g. two points one degree of latitude apart
	 * give 6371000 × π/180 ≈ 111195 m.
	 */
	public double distanceTo(double lat, double lon) {

		double deltaLat = Math.toRadians(lat - this.lat);
		double deltaLon = Math.toRadians(lon - this.lon);

		double a = Math.sin(deltaLat / 2) * Math.sin(deltaLat / 2) +
			Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(this.lat)) *
				Math.sin(deltaLon / 2) * Math.sin(deltaLon / 2);

		// c is the central angle in radians between the two points.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return EARTH_RADIUS * c;
	}

	/**
	 * Uses GeoTools orthodromic distance in the given CRS, with the query point in the same (lon,
	 * lat) order as the stored coordinate; a transform failure becomes a GeneratorException.
	 */
	public double distanceTo(double lat, double lon, CoordinateReferenceSystem crs) {

		try {
			return JTS.orthodromicDistance(coordinate, new Coordinate(lon, lat), crs);
		} catch (TransformException ex) {
			throw new GeneratorException("Points could not be transformed for distance calculation", ex);
		}
	}

	public boolean boundaryDepthSet() {
		// 999 marks a missing boundary depth, so only smaller values count as set.
		return getBoundaryDepth() < 999f;
	}

	public String getId() {
		return id;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public float getBoundaryDepth() {
		return boundaryDepth;
	}

	public Basin getBasin() {
		return basin;
	}
}
