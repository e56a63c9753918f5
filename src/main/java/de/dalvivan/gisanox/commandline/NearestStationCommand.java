package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameters;

import de.dalvivan.gisanox.layer.DepthProviderLayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundaryFactory;
import de.dalvivan.gisanox.layer.NearestStationDepthProvider;
import de.dalvivan.gisanox.measurements.Measurements;

/**
 * Command line interface for *gisanox* to calculate depth by nearest station approach.
 */
@Parameters(commandDescription = "Calculate depth based on the nearest station.")
public class NearestStationCommand extends LayerBoundaryCommand {

	/**
	 * Set the factory for creating the nearest station layer boundary algorithm.
	 */
	NearestStationCommand() {
		// The topography and CRS are read at create time, not at construction, because run sets
		// them on the factory only after parsing.
		super(new LayerBoundaryFactory() {
			@Override
			public LayerBoundary create(Measurements measurements) {
				return new DepthProviderLayerBoundary(getTopography(), new NearestStationDepthProvider(getTopography(), measurements, getCrs()));
			}
		});
	}


}
