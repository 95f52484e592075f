import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
			System.setOut(old);
		}
		assertEquals(0, cpp.list().length);
		assertEquals(0, erl.list().length);
		return buf.toString();
	}

	@Test
	public void noProtocolFile() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "notes.txt").createNewFile();
		new File(src, "old.hpp").createNewFile();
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
}
