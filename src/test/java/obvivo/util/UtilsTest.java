/*
 * Checks file listing by extension, comparison of file contents and the timestamp format, on files
 * in a JUnit temporary folder that is removed after each test.
 */
package obvivo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

	@Test
	void listCompareAndStamp(@TempDir Path dir) throws Exception {
		Path a = Files.write(dir.resolve("a.txt"), Arrays.asList("x", "y"));
		Path b = Files.write(dir.resolve("b.TXT"), Arrays.asList("x", "y"));
		Path c = Files.write(dir.resolve("c.obj"), Arrays.asList("x", "z"));
		Files.createDirectory(dir.resolve("d.txt"));

		ArrayList<String> names = new ArrayList<>();
		// The extension ".Txt" matches a.txt and b.TXT regardless of case; c.obj and the directory
		// d.txt are left out.
		for (File f : Utils.listFiles(dir.toString(), ".Txt")) names.add(f.getName());
		Collections.sort(names);
		assertEquals(Arrays.asList("a.txt", "b.TXT"), names);
		// A folder that does not exist gives an empty list.
		assertTrue(Utils.listFiles(dir.resolve("none").toString(), ".txt").isEmpty());

		// a and b hold the same lines under different names and extensions; c differs in its
		// second line.
		assertTrue(Utils.isStringsSame(a.toString(), b.toString()));
		assertFalse(Utils.isStringsSame(a.toString(), c.toString()));
		// Eight digits, a dash and six digits when null is passed.
		assertTrue(Utils.timestamp(null).matches("\\d{8}-\\d{6}"));
	}

	/** A missing file, first or second, makes the files differ instead of throwing. */
	@Test
	void isStringsSameWithAMissingFile(@TempDir Path dir) throws Exception {
		String a = Files.write(dir.resolve("a.txt"), Arrays.asList("x")).toString();
		String missing = dir.resolve("none.txt").toString();
		assertFalse(Utils.isStringsSame(missing, a));
		assertFalse(Utils.isStringsSame(a, missing));
	}
}
