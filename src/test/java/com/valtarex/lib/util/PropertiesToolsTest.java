/*
 * Runs the properties tools through their main methods on files written to temporary folders and
 * captures standard output to check the reported added, deleted and changed keys. It also checks
 * that the resource manager finds values for the locale asked and marks keys it cannot find.
 */
package com.valtarex.lib.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class PropertiesToolsTest
{
	private static void write(File f, String text) throws IOException
	{
		// Creates the parent folders first, so nested paths such as new/sub/a.properties can be
		// written.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f))
		{
			w.write(text);
		}
	}

	private static String captureOut(Runnable r)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before the buffer is read.
		System.setOut(new PrintStream(buf, true));
		try
		{
			r.run();
		}
		finally
		{
			// Restored in finally, so a failing run does not leave later output redirected into
			// the buffer.
			System.setOut(old);
		}
		return buf.toString();
	}

	@Test
	void compareReportsAddedDeletedAndChangedKeys() throws IOException
	{
		File dir = Files.createTempDirectory("pc").toFile();
		File newer = new File(dir, "new.properties");
		File older = new File(dir, "old.properties");
		write(newer, "same=1\nchanged=2\nadded=3\n");
		write(older, "same=1\nchanged=9\ndeleted=4\n");
		// The newer file is passed first and the older file second.
		String out = captureOut(() -> PropertiesCompare.main(new String[] { newer.getPath(), older.getPath() }));
		assertTrue(out.contains("** Added ** added=3"), out);
		assertTrue(out.contains("** Deleted ** deleted=4"), out);
		assertTrue(out.contains("** Changed ** changed"), out);
		// One added, one deleted and one changed key make three; the unchanged key does not count.
		assertTrue(out.contains("Differences Found=3"), out);
	}

	@Test
	void reportWalksTheResourceSetFolder() throws IOException
	{
		File dir = Files.createTempDirectory("pr").toFile();
		write(new File(dir, "new/sub/a.properties"), "k=new\n");
		write(new File(dir, "old/sub/a.properties"), "k=old\n");
		write(new File(dir, "new/b.properties"), "x=1\n");
		// The report pairs files under new/ and old/ by their path; b.properties has no old
		// counterpart.
		String out = captureOut(() -> PropertiesReport.main(new String[] { dir.getPath() }));
		assertTrue(out.contains("** Changed ** k"), out);
		assertTrue(out.contains("File: b.properties is a new resource"), out);
	}

	@Test
	void resourceManagerFindsValuesAndMarksMissingKeys()
	{
		ResourceManager rm = ResourceManager.getManager("com.valtarex.lib.util.ToolTest");
		assertEquals("Hello", rm.getString("greeting"));
		// A key missing from the bundle comes back wrapped in markers instead of raising an error.
		assertEquals(">>>>> absent <<<<<", rm.getString("absent"));
	}

	@Test
	void resourceManagerTakesTheLocaleAsked()
	{
		assertEquals("Hello", ResourceManager.getManager("com.valtarex.lib.util.ToolTest", Locale.ENGLISH).getString("greeting"));
		assertEquals("Hallo", ResourceManager.getManager("com.valtarex.lib.util.ToolTest", Locale.GERMAN).getString("greeting"));
	}
}
