/*
 * Entry point: registers the global options object and three subcommands with JCommander, parses
 * the arguments, applies the global options, then runs the chosen subcommand. Without a
 * subcommand, or on a ParameterException, it prints the usage text and exits with status 1.
 */
package de.dalvivan.gisanox.commandline;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

/**
 * This is the command line interface of *gisanox*.
 */
public class Main {

	/**
	 * Reads command line and dispatches into command applications.
	 *
	 * @param args command line arguments
	 */
	public static void main(String... args) {

		JCommander jc = new JCommander();
		MainCommand mainCommand = new MainCommand(jc);
		jc.addObject(mainCommand);

		jc.addCommand("nearestStation", new NearestStationCommand());
		jc.addCommand("kriging", new KrigingCommand());
		jc.addCommand("floodFill", new FloodFillCommand());

		try {
			jc.parse(args);
			// Global options are handled before the subcommand, so --help and --version exit
			// before any command work.
			mainCommand.run();
			if (jc.getParsedCommand() != null) {
				JCommander parsedCommander = jc.getCommands().get(jc.getParsedCommand());
				((Runnable) parsedCommander.getObjects().get(0)).run();
			} else {
				StringBuilder sb = new StringBuilder();
				jc.usage(sb);
				System.err.println(sb.toString());
				System.exit(1);
			}
		} catch (ParameterException e) {
			StringBuilder sb = new StringBuilder();
			sb.append(e.getMessage());
			sb.append("\n");
			jc.usage(sb);
			System.err.println(sb.toString());
			System.exit(1);
		}
	}

}
