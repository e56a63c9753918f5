/*
 * Selects the kriging method: the command hands its parent a factory that wraps a per-measurement
 * kriging depth provider in a generic depth-provider layer boundary.
 */
package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameters;

import de.dalvivan.gisanox.layer.DepthProviderLayerBoundary;
import de.dalvivan.gisanox.layer.KrigingDepthProvider;
import de.dalvivan.gisanox.layer.LayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundaryFactory;
import de.dalvivan.gisanox.measurements.Measurements;

/**
 * Configuration for the kriging option.
 *
 */
@Parameters(commandDescription = "Calculate depth using simple kriging.")
public class KrigingCommand extends LayerBoundaryCommand {
	KrigingCommand() {
		super(new LayerBoundaryFactory() {

			@Override
			public LayerBoundary create(Measurements measurements) {
				// A new KrigingDepthProvider is built on each call, and getTopography() is
				// evaluated when create runs, so the boundary and the provider receive the same
				// topography.
				return new DepthProviderLayerBoundary(getTopography(),
						new KrigingDepthProvider(getTopography(), measurements));
			}
		});
	}
}
