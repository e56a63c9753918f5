/*
 * Root options object that Main registers before the subcommands. Its run sets the logback root
 * logger level from --verbose and --debug, then prints usage or version information and exits the
 * JVM with status 0 when asked. Main calls it after parsing and before any subcommand runs.
 */
package de.dalvivan.gisanox.commandline;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import de.dalvivan.gisanox.commandline.validator.DebugValidator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * The root command of *gisanox*.
 */
@Parameters
public class MainCommand implements Runnable {

	private JCommander jCommander;

	@Parameter(names = "--version", description = "Show version information.")
	private boolean version;

	@Parameter(names = {"--verbose", "-v"}, description = "Show additional output during processing.")
	private boolean verbose;

	@Parameter(names = "--debug", validateWith = DebugValidator.class, description = "Set the debug output level to one of: TRACE, DEBUG, INFO, WARN or ERROR.")
	private String debug;

	/**
	 * help = true makes JCommander skip its required-parameter check, so "-h" works without other
	 * options.
	 */
	@Parameter(names = {"--help", "-h"}, help = true, description = "Show usage message.")
	private boolean help;

	public MainCommand(JCommander jCommander) {
		this.jCommander = jCommander;
	}

	/**
	 * Processes own parameters: verbosity, help and version output.
	 */
	@Override
	public void run() {
		// Logging is adjusted first, so the level also applies to the command that runs
		// afterwards.
		setVerbosity();

		if (help) {
			jCommander.usage();
			System.exit(0);
		}

		if (version) {
			Properties versionProperties = new Properties();
			try {
				// The version details come from a version.properties resource on the classpath; a
				// property missing from the file is printed as "null".
				versionProperties.load(ClassLoader.getSystemResourceAsStream("version.properties"));

				System.out.println(versionProperties.getProperty("project.artifactId") +
						'\n' +
						versionProperties.getProperty("project.version") +
						"\n\n" +
						versionProperties.getProperty("build.commitHash") +
						'\n' +
						versionProperties.getProperty("build.timestamp"));
			} catch (IOException e) {
				throw new UncheckedIOException("Version cannot be read", e);
			}
			System.exit(0);
		}
	}

	/**
	 * Adjusts message output.
	 */
	private void setVerbosity() {
		if (verbose) {
			// The cast needs logback as the SLF4J binding; the name "ROOT" selects the root
			// logger.
			Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
			rootLogger.setLevel(Level.INFO);
		}

		// Applied after --verbose, so "-v --debug WARN" ends at WARN; a value matching none of the
		// five names leaves the level unchanged.
		if (debug != null) {
			Logger rootLogger = (Logger) LoggerFactory.getLogger("ROOT");
			if ("TRACE".equals(debug)) {
				rootLogger.setLevel(Level.TRACE);
			}
			if ("DEBUG".equals(debug)) {
				rootLogger.setLevel(Level.DEBUG);
			}
			if ("INFO".equals(debug)) {
				rootLogger.setLevel(Level.INFO);
			}
			if ("WARN".equals(debug)) {
				rootLogger.setLevel(Level.WARN);
			}
			if ("ERROR".equals(debug)) {
				rootLogger.setLevel(Level.ERROR);
			}
		}
	}

}
