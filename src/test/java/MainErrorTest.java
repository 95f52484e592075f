import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Main's error paths; Surefire runs in example/, where protocol_start_index.ini is
public class MainErrorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// runs Main over src into empty output folders, asserts that nothing was written, returns what it printed
	String runWritingNothing(File src) throws Exception {
		File cpp = tmp.newFolder("cpp");
		File erl = tmp.newFolder("erl");
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			Main.main(new String[] { src.getPath(), cpp.getPath(), erl.getPath() });
		} finally {
			// Restored even when Main throws, so later tests don't print into buf.
			System.setOut(old);
		}
		// Main must stop before it creates any output file.
		assertEquals(0, cpp.list().length);
		assertEquals(0, erl.list().length);
		return buf.toString();
	}

	@Test
	public void noProtocolFile() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "notes.txt").createNewFile();
		new File(src, "old.hpp").createNewFile();
		// This folder's name looks like a protocol file, but only plain files count.
		new File(src, "dir.h").mkdir();
		assertTrue(runWritingNothing(src).contains("Can't find any files in '" + src.getPath() + "'."));
	}

	@Test
	public void missingSourceFolder() throws Exception {
		File src = new File(tmp.getRoot(), "missing");
		assertTrue(runWritingNothing(src).contains("Can't find any files in '" + src.getPath() + "'."));
	}

	@Test
	public void protocolFileMissingFromIni() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "unknown.h").createNewFile();
		assertTrue(runWritingNothing(src).contains("error,can't get property:unknown,"));
	}

	// a generated file that can't be written stops the run with its error, before "end."
	@Test
	public void writeFailures() throws Exception {
		File cpp = tmp.newFolder("cpp");
		File erl = tmp.newFolder("erl");
		new File(erl, "include").mkdirs();
		assertWriteFails(cpp, erl); // no src/protocol under the Erlang folder
		new File(erl, "src/protocol").mkdirs();
		// A folder that isn't empty can't be opened as a file, so writing message.cpp fails.
		new File(cpp, "message.cpp/old").mkdirs();
		assertWriteFails(cpp, erl); // message.cpp is a folder that isn't empty
	}

	static void assertWriteFails(File cpp, File erl) {
		try {
			Main.main(new String[] { "protocol", cpp.getPath(), erl.getPath() });
			// fail() throws an AssertionError, which isn't a RuntimeException, so the catch below
			// doesn't hide it.
			fail();
		} catch (RuntimeException e) {
			// Main rethrows the write error wrapped, so only the cause shows what went wrong.
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}
}
