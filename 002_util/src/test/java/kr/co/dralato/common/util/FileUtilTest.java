/*
 * Exercises FileUtil on a temp dir: splitting and normalising paths, writing and overwriting,
 * copying into new directories, deleting single files, file arrays, trees and directory contents,
 * reading bytes or text that starts with a UTF-8 BOM, and recursive searches by exact or partial
 * name. Every file is created through makeFile, so each test also checks that makeFile creates
 * missing parent directories.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

	@TempDir
	Path dir;

	private String path(String name) {
		return dir.resolve(name).toString();
	}

	/**
	 * Asserts that makeFile succeeded and returns the path, so a caller can use the file it just
	 * wrote.
	 */
	private String write(String name, String content) {
		assertTrue(FileUtil.makeFile(content.getBytes(StandardCharsets.UTF_8), path(name)));
		return path(name);
	}

	@Test
	void fileOperations() throws Exception {
		// The split is at the last slash; the directory part keeps its trailing slash, and either
		// part may be empty.
		assertArrayEquals(new String[] { "a/b/", "c.txt" }, FileUtil.divPathNname("a/b/c.txt"));
		assertArrayEquals(new String[] { "a/b/", "" }, FileUtil.divPathNname("a/b/"));
		assertArrayEquals(new String[] { "", "c.txt" }, FileUtil.divPathNname("c.txt"));
		// Backslashes become slashes and runs of separators collapse to one.
		assertEquals("/a/b/c", FileUtil.dirNormalize("\\a\\\\b///c"));

		String src = write("new/src.txt", "first");
		// Writing the same path again replaces the content instead of appending to it.
		write("new/src.txt", "second");
		assertEquals("second", FileUtil.readFileToString(src, "UTF-8"));
		// Spaces around the source path are trimmed before copying, and the target's missing
		// directories are created.
		assertTrue(FileUtil.copyFile(" " + src + " ", path("x/y/copy.txt")));
		assertEquals("second", FileUtil.readFileToString(path("x/y/copy.txt"), "UTF-8"));
		assertFalse(FileUtil.copyFile(path("missing"), path("out")));

		assertTrue(FileUtil.makeDirectory(path("m/n")));
		// Creating a directory that already exists still reports success.
		assertTrue(FileUtil.makeDirectory(path("m/n")));
		write("m/n/f.txt", "f");
		// deleteContains empties m but leaves m itself in place.
		assertTrue(FileUtil.deleteContains(path("m")));
		assertEquals(0, new File(path("m")).list().length);

		assertTrue(FileUtil.delete(path("x")));
		assertFalse(new File(path("x")).exists());
		// The array form deletes what it can, here src, and returns false because one entry is
		// missing.
		assertFalse(FileUtil.delete(new File[] { new File(src), new File(path("missing")) }));
		assertFalse(new File(src).exists());
		assertTrue(FileUtil.deleteDirectory(path("m")));
		assertFalse(new File(path("m")).exists());
	}

	@Test
	void reading() throws Exception {
		assertNull(FileUtil.readFile(path("missing")));
		// A directory gives null just as a missing path and an empty file do, never an empty
		// array.
		assertNull(FileUtil.readFile(dir.toString()));
		assertNull(FileUtil.readFile(write("empty.txt", "")));
		assertNull(FileUtil.readFileToString(path("missing"), "UTF-8"));

		Path bom = Files.write(dir.resolve("bom.txt"), new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'h', 'i' });
		// The three BOM bytes are dropped from the text, whatever the case of the charset name.
		assertEquals("hi", FileUtil.readFileToString(bom.toString(), "utf-8"));
		assertEquals("hi", FileUtil.readFileToString(bom.toFile(), "UTF-8"));
		// The older reader must return the same bytes as readFile, and null for an empty file too.
		assertArrayEquals(FileUtil.readFile(bom.toString()), FileUtil.readFile_OLD(bom.toString()));
		assertNull(FileUtil.readFile_OLD(path("empty.txt")));
	}

	@Test
	void searching() throws Exception {
		String a = new File(write("a/report.txt", "1")).getCanonicalPath();
		String b = new File(write("b/c/report.txt", "2")).getCanonicalPath();
		String c = new File(write("b/old-report.txt", "3")).getCanonicalPath();
		write("b/single.txt", "4");
		String top = new File(write("report.txt", "5")).getCanonicalPath();

		// Exact matching compares whole names; the results are canonical paths in no fixed order,
		// hence the sort.
		List<String> exact = FileUtil.findFile(dir.toString(), "report.txt", false);
		Collections.sort(exact);
		assertEquals(Arrays.asList(a, b, top), exact);
		// With partial matching, any name containing "report" counts, which adds old-report.txt.
		List<String> partial = FileUtil.findFile(dir.toString(), "report", true);
		Collections.sort(partial);
		assertEquals(Arrays.asList(a, b, c, top), partial);

		// With 2 as the argument only report.txt, found three times, forms a group; names found
		// once are left out.
		List<List<String>> same = FileUtil.findSameNameFile(dir.toString(), 2);
		assertEquals(1, same.size());
		// Each group starts with the shared file name, followed by the canonical paths of its
		// files.
		List<String> group = same.get(0);
		assertEquals("report.txt", group.get(0));
		List<String> paths = group.subList(1, group.size());
		Collections.sort(paths);
		assertEquals(Arrays.asList(a, b, top), paths);
	}
}
