/*
 * Tests Utility.copy, which writes a stream into a file and returns true on success or false when
 * the file cannot be written.
 */
package me.slack8.ProxyChat.Utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copyWritesTheStreamOverAnyOldContent() throws Exception {
		File file = folder.newFile("config.yml");
		Files.write(file.toPath(), "a much longer old content".getBytes(UTF_8));
		// The new content is shorter than the old one, so the exact match proves the file is
		// truncated rather than overwritten in place.
		assertTrue(Utility.copy(new ByteArrayInputStream("prefix: x".getBytes(UTF_8)), file));
		assertEquals("prefix: x", new String(Files.readAllBytes(file.toPath()), UTF_8));
	}

	@Test
	public void copyAnswersFalseWhenTheFileCannotBeWritten() {
		// The parent folder does not exist, so opening fails; copy reports this by returning false
		// instead of throwing.
		assertFalse(Utility.copy(new ByteArrayInputStream(new byte[1]), new File(folder.getRoot(), "missing/config.yml")));
	}
}
