/*
 * Starts Main in a separate JVM, with this JVM's class path and a temporary working directory, so
 * exit codes and the exact stdout and stderr text can be checked. run stores the exit code and
 * both streams in fields that each test reads after the call. input writes the one-station file
 * that most runs need. The tests cover help, a missing command, rejected parameters, version
 * output and what --verbose and --debug make the program log.
 */
package de.dalvivan.gisanox.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Runs Main in its own process, as a user starts it, for what ends the process.
 */
class MainTest {

	@TempDir
	Path dir;

	private int exitCode;
	private String out;
	private String err;

	private void run(String... args) throws IOException, InterruptedException {
		// Uses the running JVM's java binary and class path, so the child loads the same classes.
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// Output goes to files, so no pipe has to be drained while the child runs; they are read
		// only after waitFor returns.
		Process process = new ProcessBuilder(command).directory(dir.toFile())
				.redirectOutput(dir.resolve("out.txt").toFile()).redirectError(dir.resolve("err.txt").toFile()).start();
		exitCode = process.waitFor();
		out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		err = new String(Files.readAllBytes(dir.resolve("err.txt")), StandardCharsets.UTF_8);
	}

	private Path input() throws IOException {
		return Files.write(dir.resolve("in.lvl"), Arrays.asList("h", "h", "h", "h", "id,lon,lat,O2,H2S", "A,11.3,56.2,70,110"));
	}

	@Test
	void helpShowsAllCommandsAndExitsZero() throws Exception {
		run("--help");
		assertEquals(0, exitCode);
		assertTrue(out.contains("nearestStation") && out.contains("kriging") && out.contains("floodFill"), out);
	}

	@Test
	void noCommandShowsUsageOnStderrAndExitsOne() throws Exception {
		run();
		assertEquals(1, exitCode);
		assertTrue(err.contains("Usage"), err);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"floodFill -i missing.lvl | Input file is not readable",
			"floodFill -i in.lvl -o points,foo | --output list can only contain",
			"floodFill -i in.lvl --crs EPSG:999999 | Coordinate reference system code not understood",
			"--debug foo floodFill -i in.lvl | --debug must be one of",
			"floodFill -i in.lvl --data-column O2 | --data-column must be in the form",
			"floodFill -i in.lvl --data-column O2=three | --data-column must be in the form",
			"floodFill -i . --output-points p.shp | Input is a directory"})
	void badParameterShowsMessageAndUsageAndExitsOne(String args, String message) throws Exception {
		// in.lvl must exist so each case fails only for its stated reason. Relative paths such as
		// "missing.lvl" and "." resolve in dir, the child's working directory.
		input();
		// Splitting on single spaces means no argument in these cases may contain a space.
		run(args.split(" "));
		assertEquals(1, exitCode, err);
		// The message must start stderr, ahead of the usage text.
		assertTrue(err.startsWith(message) && err.contains("Usage"), err);
		assertFalse(Files.exists(dir.resolve("derby.log")));
	}

	@Test
	void versionShowsArtifactVersionCommitAndBuildTime() throws Exception {
		run("--version");
		assertEquals(0, exitCode);
		String[] lines = out.split("\n");
		assertEquals("gisanox", lines[0]);
		assertTrue(lines[1].matches("\\d+\\.\\d+.*"), lines[1]);
		assertTrue(lines[3].matches("[0-9a-f]{40}"), lines[3]);
		assertTrue(lines[4].matches("\\d{4}-\\d\\d-\\d\\dT.*"), lines[4]);
	}

	@Test
	void logLevelFollowsVerboseAndDebug() throws Exception {
		// The relative s.shp is written into dir, the child's working directory.
		String[] command = {"floodFill", "-i", input().toString(), "--output-stations", "s.shp"};
		run(command);
		assertEquals(0, exitCode);
		// Without --verbose or --debug, nothing at all may reach stderr.
		assertEquals("", err);

		List<String> verbose = new ArrayList<>(Arrays.asList(command));
		verbose.add(0, "--verbose");
		run(verbose.toArray(new String[0]));
		assertTrue(err.contains("INFO") && !err.contains("DEBUG"), err);

		// Replaces "--verbose" with "DEBUG" and then inserts "--debug" before it, giving "--debug
		// DEBUG floodFill ...".
		verbose.set(0, "DEBUG");
		verbose.add(0, "--debug");
		run(verbose.toArray(new String[0]));
		assertTrue(err.contains("DEBUG"), err);
	}
}
