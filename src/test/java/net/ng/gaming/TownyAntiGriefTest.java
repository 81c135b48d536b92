/*
 * Runs the plug-in end to end through a scripted server: run feeds the WORLD lines, then a test's
 * own lines, to Server.run and returns everything printed. Runnable entries run between lines, so
 * a test can edit config.yml on disk after the plug-in is enabled and before a later reload.
 * Assertions read the messages, the click verdicts and the log files, all kept in a temporary
 * plugins folder that is new for each test.
 */
package net.ng.gaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TownyAntiGriefTest {
	/**
	 * These set-up lines run before every test. They add alice, bob and carol with IPs and
	 * permissions, and town Alpha claiming x and z 0..10 with resident alice. They add regions
	 * spawn and other spanning 100..110 and 200..210 in x and z, and a WOOL block with data 14 at
	 * 1,64,1.
	 */
	private static final String[] WORLD = {"player alice 127.0.0.1 tag.recieve", "player bob 127.0.0.2", "player carol 127.0.0.3 tag.command",
		"town Alpha 0 0 10 10 alice", "region spawn 100 0 100 110 255 110", "region other 200 0 200 210 255 210", "block 1 64 1 WOOL 14"};

	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	private String run(Object... lines) throws Exception {
		List<Object> input = new ArrayList<>(Arrays.asList(WORLD));
		input.addAll(Arrays.asList(lines));
		Iterator<Object> next = input.iterator();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// readLine is overridden to walk the list, running each Runnable in place and returning
		// the next String, with null ending the session; the empty reader underneath is never
		// read.
		Server.run(new BufferedReader(new StringReader("")) {
			@Override
			public String readLine() {
				while (next.hasNext()) {
					Object line = next.next();
					if (line instanceof String) {
						return (String) line;
					}
					((Runnable) line).run();
				}
				return null;
			}
		}, new PrintStream(out, true, "UTF-8"), plugins.getRoot());
		return out.toString("UTF-8");
	}

	private Path file(String name) {
		return plugins.getRoot().toPath().resolve("TownyAntiGrief").resolve(name);
	}

	private Runnable edit(String from, String to) {
		return () -> {
			try {
				// A plain text replace: if from does not occur, the file is written back
				// unchanged.
				Files.write(file("config.yml"), new String(Files.readAllBytes(file("config.yml")), "UTF-8").replace(from, to).getBytes("UTF-8"));
			} catch (IOException e) {
				// The exception is wrapped because a Runnable cannot throw checked exceptions; it
				// escapes readLine, which Server.run calls outside its try, and so fails the test.
				throw new UncheckedIOException(e);
			}
		};
	}

	private String log(String name) throws IOException {
		// A missing log file throws NoSuchFileException and fails the test.
		return new String(Files.readAllBytes(file("logs/" + name + ".log")), "UTF-8");
	}

	private static List<String> clicks(String out) {
		List<String> clicks = new ArrayList<>();
		for (String line : out.split("\\R")) {
			// 15 is the length of the "[server] click " prefix, leaving only cancelled or allowed.
			if (line.startsWith("[server] click ")) {
				clicks.add(line.substring(15));
			}
		}
		return clicks;
	}

	@Test
	public void startEnablesAndAnswersInfoToAnySender() throws Exception {
		String out = run("tag info", "as bob tag info");
		assertTrue(out.contains("[INFO] Towny Anti-Grief v1.0loaded\n[INFO] IDS: , 259, 327\n"));
		assertTrue(Files.exists(file("config.yml")));
		assertTrue(out.contains("[console] \u00a7bTownyAntiGrief Version: 1.0 by PluginAuthor"));
		assertTrue(out.contains("[bob] \u00a7bTownyAntiGrief Version: 1.0 by PluginAuthor"));
	}

	@Test
	public void reloadRereadsTheFileOnlyForReloaders() throws Exception {
		// The edit runs before the first command, so reload picks up the new prefix; only alice
		// and the console see it, and bob's attempt gets the usage text instead.
		String out = run(edit("prefix: '[TAG]'", "prefix: '[NEW]'"), "as carol tag reload", "as bob tag reload", "tag reload", "tag", "nope");
		assertTrue(out.contains("[alice] \u00a7b[NEW] reloaded\n[console] \u00a7b[NEW] reloaded"));
		assertFalse(out.contains("[carol]"));
		assertFalse(out.contains("[bob] \u00a7b"));
		assertTrue(out.contains("[bob] /tag info|reload|set <id> name|block|logname <value>\n"));
		assertTrue(out.contains("[console] /tag info|reload|set <id> name|block|logname <value>\n[console] Unknown command"));
	}

	@Test
	public void setSavesOptionsThatHoldAfterReload() throws Exception {
		// Reloading after the set commands shows they were saved: block on 327 cancels bob's lava
		// bucket, and logname with name Fire sends 259's log to Fire.log; the last five lines each
		// get an error or usage reply.
		String out = run("tag set 327 block true", "tag set 259 logname true", "tag set 259 name Fire", "tag reload",
			"click bob LAVA_BUCKET 1 64 1", "click alice FLINT_AND_STEEL 1 64 1",
			"tag set 999 name x", "tag set 259 block maybe", "tag set 259 logname maybe", "tag set 259 colour red", "tag set 259 name");
		assertEquals(Arrays.asList("cancelled", "allowed"), clicks(out));
		assertTrue(log("Fire").contains("used Fire (259)"));
		assertTrue(out.contains("[console] Error - ID not found. Run /tag make 999 to make it"));
		assertTrue(out.contains("[console] \u00a7b/tag set 259 block <true|false>"));
		assertTrue(out.contains("[console] \u00a7b/tag set 259 logname <true|false>"));
		assertTrue(out.contains("[console] \u00a7b/tag set 259 <name|block|logname>"));
		assertTrue(out.contains("[console] \u00a7b/tag set <id> <option> <value>"));
	}

	@Test
	public void clickInTownIsReportedAndBlockedOutsideOwnTown() throws Exception {
		// In the last click bob stands at -1,64,1, outside Alpha's claim, while clicking 1,64,1;
		// bob has no town, hence "town " with nothing after it.
		String out = run("click bob FLINT_AND_STEEL 1 64 1", "click alice FLINT_AND_STEEL 1 64 1", "click bob LAVA_BUCKET 1 64 1", "click bob FLINT_AND_STEEL 1 64 1 -1 64 1");
		assertEquals(Arrays.asList("cancelled", "allowed", "allowed", "cancelled"), clicks(out));
		assertTrue(out.contains("[bob] \u00a7cYou may not use that here."));
		assertTrue(out.contains("[alice] \u00a7c[TAG] \u00a7ebob (127.0.0.2, town ) used FlintAndSteel (259) on WOOL:14 at 1,64,1 in Town: Alpha ["));
		assertTrue(out.contains("[alice] \u00a7c[TAG] \u00a7ealice (127.0.0.1, town Alpha) used FlintAndSteel"));
		assertTrue(out.contains("[INFO] HawkEye: fire bob world 1,64,1 259"));
		assertTrue(log("259").contains("] [TAG] bob (127.0.0.2, town ) used FlintAndSteel (259) at 1,64,1 in Town: Alpha\n"));
		assertTrue(log("LavaBucket").contains("used LavaBucket (327) at 1,64,1 in Town: Alpha"));
	}

	@Test
	public void clickIsReportedAndBlockedOnlyInListedRegions() throws Exception {
		// Only spawn cancels and reports; 200,64,200 lies in region other, 50,64,50 lies in no
		// region, and the unset block at 100,64,100 reads as AIR.
		String out = run("click bob FLINT_AND_STEEL 100 64 100", "click bob FLINT_AND_STEEL 200 64 200", "click bob FLINT_AND_STEEL 50 64 50");
		assertEquals(Arrays.asList("cancelled", "allowed", "allowed"), clicks(out));
		assertTrue(out.contains("[alice] \u00a7c[TAG] \u00a7ebob (127.0.0.2, town ) used FlintAndSteel (259) on AIR at 100,64,100 in Region: spawn"));
		assertTrue(log("259").endsWith("in Region: spawn\n"));
		assertFalse(out.contains("200,64,200") || out.contains("50,64,50"));
	}

	@Test
	public void ignoredPlayersAndUnconfiguredItemsAreLeftAlone() throws Exception {
		// dave joins mid-test with tag.ignore; no report reaches alice and no logs folder appears.
		String out = run("player dave 127.0.0.4 tag.ignore", "click dave FLINT_AND_STEEL 1 64 1", "click bob STICK 1 64 1");
		assertEquals(Arrays.asList("allowed", "allowed"), clicks(out));
		assertFalse(out.contains("[alice]") || Files.exists(file("logs")));
	}

	@Test
	public void rejectedLogFolderFallsBackToLogsAndFormatDateIsUsed() throws Exception {
		// After the edit the log still lands under logs, with no ';' folder created;
		// LocalDate.toString gives yyyy-MM-dd, the same form as the added FormatDate pattern.
		run(edit("logFolderName: logs", "logFolderName: ';'\nFormatDate: yyyy-MM-dd"), "tag reload", "click bob FLINT_AND_STEEL 1 64 1");
		assertTrue(log("259").startsWith(LocalDate.now() + " [TAG] bob"));
		assertFalse(Files.exists(file(";")));
	}
}
