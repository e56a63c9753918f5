/*
 * Selects the flood-fill method: the command hands its parent a factory that builds a
 * FloodFillLayerBoundary from the topography and one set of measurements.
 */
package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.Parameters;

import de.dalvivan.gisanox.layer.FloodFillLayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundary;
import de.dalvivan.gisanox.layer.LayerBoundaryFactory;
import de.dalvivan.gisanox.measurements.Measurements;

/**
 * Configuration for the flood fill option.
 *
 */
@Parameters(commandDescription = "Calculate depth using flood checkFill.")
public class FloodFillCommand extends LayerBoundaryCommand {
	FloodFillCommand() {
		super(new LayerBoundaryFactory() {

			// getTopography() is evaluated each time create runs, not when the command is
			// constructed.
			@Override
			public LayerBoundary create(Measurements measurements) {
				return new FloodFillLayerBoundary(getTopography(), measurements);
			}
		});
	}
}
