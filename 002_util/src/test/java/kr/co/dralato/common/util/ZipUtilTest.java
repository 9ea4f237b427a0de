/*
 * Builds directory trees in a temporary folder and zips them with ZipUtil, from a folder, an array
 * of files and a list of paths. Entry names are read back with java.util.zip and compared as
 * sorted sets. The unzip tests check contents, clearing of the target folder, a missing archive,
 * and an entry whose name climbs out of the target.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest {

	@TempDir
	Path dir;

	/**
	 * FileUtil.makeFile creates missing parent folders, so nested paths such as src/sub need no
	 * mkdirs here.
	 */
	private String write(String name, String content) {
		String path = dir.resolve(name).toString();
		assertTrue(FileUtil.makeFile(content.getBytes(StandardCharsets.UTF_8), path));
		return path;
	}

	/**
	 * A sorted set makes the comparisons ignore entry order; names are decoded with the given
	 * charset.
	 */
	private static Set<String> entries(String zip, String charSet) throws Exception {
		Set<String> names = new TreeSet<String>();
		try (ZipFile file = new ZipFile(zip, Charset.forName(charSet))) {
			file.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	@Test
	void zipsFolderWithExclusions() throws Exception {
		String a = write("src/a.txt", "a");
		write("src/sub/b.txt", "b");
		write("src/sub/skip.log", "s");
		write("src/deep/x/skip.log", "s");
		new File(dir.toFile(), "src/empty").mkdirs();
		// The archive path lies inside the folder being zipped and already holds "old", yet it
		// never appears among the entries.
		String zip = write("src/all.zip", "old");

		new ZipUtil().createZipFile(dir.resolve("src").toString(), zip, false, new String[] { "*/skip.log" });
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "deep/", "deep/x/", "empty/", "sub/", "sub/b.txt")), entries(zip, "euc-kr"));

		String flat = dir.resolve("out/flat.zip").toString();
		// With true, folder entries and paths are dropped, leaving bare file names; all.zip is
		// excluded by name here.
		new ZipUtil("euc-kr", false, false).createZipFile(dir.resolve("src").toString(), flat, true, new String[] { "*/skip.log", "all.zip" });
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "b.txt")), entries(flat, "euc-kr"));

		String files = dir.resolve("out/files.zip").toString();
		// A directory in the array is added under its own name with all its files, since no
		// exclusions apply.
		new ZipUtil().createZipFile(new File[] { new File(a), dir.resolve("src/sub").toFile() }, files, false);
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt", "sub/", "sub/b.txt", "sub/skip.log")), entries(files, "euc-kr"));

		String list = dir.resolve("new/list.zip").toString();
		// The missing parent folder new/ is created for the archive.
		new ZipUtil().createZipFile(Arrays.asList(a), list, true);
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt")), entries(list, "euc-kr"));

		// a bare name is written to the working directory
		new ZipUtil().createZipFile(Arrays.asList(a), "bare.zip", true);
		assertEquals(new TreeSet<String>(Arrays.asList("a.txt")), entries("bare.zip", "euc-kr"));
		// Removes the archive so it does not linger in the working directory.
		assertTrue(new File("bare.zip").delete());
	}

	@Test
	void unzipsRoundTrip() throws Exception {
		write("src/한글 파일.txt", "내용");
		write("src/sub/b.txt", "b");
		String zip = dir.resolve("k.zip").toString();
		new ZipUtil().createZipFile(dir.resolve("src").toString(), zip, false, null);
		assertTrue(entries(zip, "euc-kr").contains("한글 파일.txt"));

		String old = write("out/old.txt", "old");
		// With true the target is cleared first, so the earlier old.txt is gone.
		assertTrue(new ZipUtil().unzipFile(zip, dir.resolve("out").toString(), true));
		assertFalse(new File(old).exists());
		assertEquals("내용", FileUtil.readFileToString(dir.resolve("out/한글 파일.txt").toString(), "UTF-8"));
		assertEquals("b", FileUtil.readFileToString(dir.resolve("out/sub/b.txt").toString(), "UTF-8"));
		// A missing archive gives false instead of an exception.
		assertFalse(new ZipUtil().unzipFile(dir.resolve("missing.zip").toString(), dir.resolve("out").toString(), false));
	}

	@Test
	void refusesEntryOutsideTarget() throws Exception {
		String zip = dir.resolve("evil.zip").toString();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// "../evil.txt" resolves to the parent of the target, so unzipFile returns false and
			// nothing is written there.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("x".getBytes());
			out.closeEntry();
		}
		assertFalse(new ZipUtil().unzipFile(zip, dir.resolve("target").toString(), false));
		assertFalse(Files.exists(dir.resolve("evil.txt")));
	}
}
