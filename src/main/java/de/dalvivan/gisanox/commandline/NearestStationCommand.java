package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameters;

import de.dalvivan.gisanox.layer.DepthProviderLayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundaryFactory;
import de.dalvivan.gisanox.layer.NearestStationDepthProvider;
import de.dalvivan.gisanox.measurements.Measurements;

import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * Command line interface for *gisanox* to calculate depth by nearest station approach.
 */
@Parameters(commandDescription = "Calculate depth based on the nearest station.")
public class NearestStationCommand extends LayerBoundaryCommand {

	/**
	 * Set the factory for creating the nearest station layer boundary algorithm.
	 */
	NearestStationCommand() {
		// The topography is read at create time, not at construction, because run sets it on the
		// factory only after parsing. Distances are measured in WGS 84, the system of the stations'
		// and cells' lon/lat coordinates, not in the --crs of the area output.
		super(new LayerBoundaryFactory() {
			@Override
			public LayerBoundary create(Measurements measurements) {
				return new DepthProviderLayerBoundary(getTopography(), new NearestStationDepthProvider(getTopography(), measurements, DefaultGeographicCRS.WGS84));
			}
		});
	}


}
