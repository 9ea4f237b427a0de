/*
 * Builds zip archives from files and directories and extracts them again, using Commons Compress
 * streams with a configurable encoding for entry names. The createZipFile overloads turn their
 * input into a File array and open one output stream, which the recursive makeZipFile fills.
 * Exclusion patterns are split into path segments: isExclude checks them at each level, and
 * makeSubExceptList narrows them for each subdirectory. unzipFile streams the entries to disk,
 * rejects any entry whose path resolves outside the target, checks each written size and logs the
 * elapsed time. The one byte buffer is reused by every copy loop, so all calls on an instance
 * share it.
 */
package kr.co.dralato.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {
	
	private Logger logger;
	
	//논리적 폴더구조 유지	
	private boolean keepStructure;
	
	//빈 폴더 유지
	private boolean keepEmptyFolder	;
	
	/**
	 * Encoding for entry names, used both when writing and when reading archives.
	 */
	private String charSet;

	/**
	 * Defaults are euc-kr names, folder structure kept and empty folders kept.
	 */
	public ZipUtil(){
		this("euc-kr", true, true);
	}
	
	public ZipUtil(boolean keepStructure){
		this("euc-kr", keepStructure, true);
	}
	
	public ZipUtil(String charSet){
		this(charSet, true, true);
	}
	
	/**
	 * Every other constructor delegates here.
	 */
	public ZipUtil(String charSet, boolean keepStructure, boolean keepEmptyFolder){
		logger = LoggerFactory.getLogger(this.getClass());
		this.charSet = charSet;
		this.keepStructure = keepStructure;
		this.keepEmptyFolder = keepEmptyFolder;
	}
	
	/**
	 * Shared 1 KB copy buffer for both zipping and unzipping.
	 */
	private final byte[] buf = new byte[1024];
	
		/**
		 * except holds paths relative to targetPath, with slash or backslash separators, e.g.
		 * "logs/old".
		 */
		public void createZipFile(String targetPath, String zipPath, boolean isDirCre, String[] except) throws Exception{		
		
		String[][] exceptList = makeExceptList(except, targetPath, zipPath); 
		
		File fTargetPath = new File(targetPath);
		File[] files = null;
		
		// For a directory the entries start at its children, so the directory itself gets no entry
		// and names in the zip are relative to it.
		if(fTargetPath.isDirectory()){
			files = fTargetPath.listFiles();
		}else{
			files = new File[1];
			files[0] = fTargetPath;
		}
		
		createZipFile(files, zipPath, isDirCre, exceptList);
	}
	
	/**
	 * Zips with no exclusions.
	 */
	public void createZipFile(File[] tgtList, String zipPath, boolean isDirCr) throws Exception{
		createZipFile(tgtList, zipPath, isDirCr, null);
	}
	
	/**
	 * @param exceptList String[][] : 압축에서 제외할 파일 목록. 특정 폴더에 대해 이를 지정하고자 하는 경우, 첫번째 원소는 "*"로 지정해야 한다.
	 * */
	public void createZipFile(File[] tgtList, String zipPath, boolean isDirCr, String[][] exceptList) throws Exception {
		// Parent directories are created only when isDirCr is set; otherwise a missing parent
		// makes the FileOutputStream fail.
		File path = new File(zipPath);
		File dir = path.getAbsoluteFile().getParentFile();
		if (isDirCr) {
			dir.mkdirs();
		}

		ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(
				new FileOutputStream(path));
		
		// Names are written in charSet, so reading non-ASCII names back needs the same encoding.
		zipOut.setEncoding(charSet);
		
		// Closing in finally writes the archive's central directory and releases the file even
		// when archiving fails.
		try {
			makeZipFile(tgtList, zipOut, "", exceptList);
		} finally {
			zipOut.close();
		}
	}
	
	/**
	 * Wraps each path string in a File and zips them with no exclusions.
	 */
	public void createZipFile(List<String> tgtList, String zipPath, boolean isDirCr) throws Exception {
		List<File> list = new ArrayList<File>();
		
		for (String path : tgtList) {
			list.add(new File(path));
		}
		File[] fdArr = new File[list.size()];
		list.toArray(fdArr);
		createZipFile(fdArr, zipPath, isDirCr);
	}
	
	/**
	 * Reports failure by returning false; exceptions are logged, not thrown.
	 */
	public boolean unzipFile(String zipPath, String targetPath,
			boolean clearTarget) {
		File srcFd = new File(zipPath);
		if (!srcFd.exists()) {
			logger.error("압축 해제 대상 없음: " + zipPath);
			return false;
		}
		File tgtFd = new File(targetPath);
		if (!tgtFd.exists()) {
			tgtFd.mkdirs();
		}

		// The result of mkdirs is not checked, so this covers both a failed mkdirs and a plain
		// file that already sits at targetPath.
		if (!tgtFd.exists() || !tgtFd.isDirectory()) {
			logger.error("압축 해제 디렉토리 생성 불가: " + targetPath);
			return false;
		}

		// Clearing runs after the directory check and before any entry is written.
		if (clearTarget) {
			FileUtil.deleteContains(targetPath);
		}

		long startTime = 0;
		long endTime = 0;
		ZipArchiveInputStream zipIn = null;
		
		try {
			startTime = Calendar.getInstance().getTimeInMillis();
			zipIn = new ZipArchiveInputStream(new FileInputStream(srcFd), charSet);

			ZipArchiveEntry entry = null;

			while ((entry = zipIn.getNextZipEntry()) != null) {
				File entryFile = new File(tgtFd, entry.getName());
				// 압축 해제 디렉토리 밖으로 나가는 항목은 거부
				if (!isInsideDir(tgtFd, entryFile)) {
					logger.error("압축 해제 경로 벗어남: " + entry.getName());
					// Extraction stops at the first escaping entry, e.g. "../x.txt"; files already
					// written stay on disk.
					return false;
				}

				if (entry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// getSize is -1 when the local header gives no size, and then the size check
					// below is skipped.
					long entrySize = entry.getSize();

					long fileLen = 0;

					// createNewFile throws when the parent is missing; the retry creates the
					// parents first, since an archive need not hold directory entries before its
					// files.
					try {
						entryFile.createNewFile();
					} catch (Exception e) {
						entryFile.getParentFile().mkdirs();
						entryFile.createNewFile();
					}

					FileOutputStream fos = null;
					BufferedOutputStream bos = null;
					try {
						fos = new FileOutputStream(entryFile);
						bos = new BufferedOutputStream(fos);

						int len = -1;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each loop copies one entry.
						while ((len = zipIn.read(buf)) != -1) {
							bos.write(buf, 0, len);
							fileLen += len;
						}

						bos.flush();
						bos.close();

						if (fileLen != entrySize && entrySize != -1) {
							logger.error("사이즈 차이");
							return false;
						}
					}finally {
						bos.close();
					}
				}
			}

			endTime = Calendar.getInstance().getTimeInMillis();

			long period = endTime - startTime;
			long day = 0;
			long hour = 0;
			long minute = 0;
			long sec = 0;

			// Example: period 3,725,000 ms gives sec 3725, then minute 62 and sec 5, then hour 1
			// and minute 2, day 0: "1 hour(s) 2 minutes 5 seconds (3725000 miliseconds)".
			sec = period / 1000;

			minute = sec / 60;
			sec = sec - (minute * 60);
			hour = minute / 60;
			minute = minute - (hour * 60);
			day = hour / 24;
			hour = hour - (day * 24);

			String timeLog = "Total Uncompression Time : ";

			// Units that come out as zero are left out of the message.
			if (day > 0) {
				timeLog += day + " day(s) ";
			}

			if (hour > 0) {
				timeLog += hour + " hour(s) ";
			}

			if (minute > 0) {
				timeLog += minute + " minutes ";
			}

			if (sec > 0) {
				timeLog += sec + " seconds ";
			}

			timeLog += "(" + period + " miliseconds)";
			
			logger.info(timeLog);
			
			return true;
		} catch (Exception e) {
			logger.error("", e);
			return false;
		} catch (Throwable t) {
			logger.error("", t);
			return false;
		} finally {
			try {
				zipIn.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and links are resolved first; adding the separator stops
	 * "/tmp/out2" from matching "/tmp/out".
	 */
	private boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}
	
	/**
	 * When the zip is written inside tgtPath, its own relative path is added first so the archive
	 * never includes itself. Example: tgtPath /data and zipPath /data/out/a.zip add "out/a.zip",
	 * which becomes {"out","a.zip"}.
	 */
	private String[][] makeExceptList(String[] except, String tgtPath, String zipPath){
		
		//경로 절대경로로 변환
		tgtPath = new File(tgtPath).getAbsolutePath();
		zipPath =  new File(zipPath).getAbsolutePath();
		
		// Backslashes become forward slashes so the prefix test and split work on Windows paths.
		tgtPath = tgtPath.replaceAll("\\\\", "/");
		zipPath = zipPath.replaceAll("\\\\", "/");
		
		String[] divZipPath = FileUtil.divPathNname(zipPath);
		
		if(divZipPath[0].startsWith(tgtPath)){
			
			List<String> list = new ArrayList<String>();
			
			// The +1 skips the slash after tgtPath.
			list.add(zipPath.substring(tgtPath.length() + 1));
			
			if(except != null){
				for(int i=0;i<except.length;i++){
					list.add(except[i]);
				}
			}
			
			except = new String[list.size()];					
			list.toArray(except);
		}
		
		String[][] exceptList = null;
		if(except != null && except.length > 0){
			exceptList = new String[except.length][];
			for(int i=0;i<except.length;i++){
				String str = except[i];
				str = str.replaceAll("\\\\", "/");
				exceptList[i] = str.split("/");			
				
				// String.split already drops trailing empty strings, so this runs only when the
				// last segment is whitespace, and then every blank segment is removed.
				if(exceptList[i][exceptList[i].length - 1].trim().length() == 0){
					List<String> list = new ArrayList<String>();
					
					for(int j=0;j<exceptList[i].length;j++){
						String curStr = exceptList[i][j];
						if(curStr.trim().length() > 0)
							list.add(curStr);
					}
					
					exceptList[i] = new String[list.size()];
					exceptList[i] = list.toArray(exceptList[i]);
				}
			}
			return exceptList;
		}else{
			return exceptList;
		}
		
		
	}
	
	/**
	 * A name matches a one-segment pattern equal to it, or a two-segment pattern {"*", name}.
	 * Longer patterns describe deeper paths and act only after makeSubExceptList shortens them.
	 */
	private boolean isExclude(String tgt, String[][] exceptList){
		for(String[] strings : exceptList){
			if(strings[0].equals("*")){
				if(strings.length == 2){
					if(strings[1].equals(tgt)){
						return true;
					}
				}
			}else{
				if(strings.length == 1){
					if(strings[0].equals(tgt)){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * For directory tgt, drops the first segment from patterns that start with tgt, so
	 * {"logs","old"} becomes {"old"} inside logs. A "*" pattern is always passed down, so
	 * {"*","x"} excludes x at every depth; if its second segment is tgt, what follows that segment
	 * is added as well.
	 */
	private String[][] makeSubExceptList(String tgt, String[][] exceptList){
		
		List<String[]> list = new ArrayList<String[]>();
		List<String> curList = null;
		String[] newStrings = null;
		
		for(String[] strings : exceptList){
			if(strings[0].equals("*")){
				if(strings[1].equals(tgt)){
					curList = new ArrayList<String>();
					
					for(int i=2;i<strings.length;i++){
						curList.add(strings[i]);
					}
					
					newStrings = new String[curList.size()];
					curList.toArray(newStrings);
					list.add(newStrings);
				}
				
				list.add(strings);
			}else{
				if(strings.length > 1 ){
					if(strings[0].equals(tgt)){
						curList = new ArrayList<String>();
						
						for(int i=1;i<strings.length;i++){
							curList.add(strings[i]);
						}
						
						newStrings = new String[curList.size()];
						curList.toArray(newStrings);
						list.add(newStrings);
					}
				}
			}
		}		
		
		// An empty result is returned as null, which makeZipFile reads as no exclusions.
		String[][] retList = null;
		if(list.size() > 0){
			retList = new String[list.size()][];			
			list.toArray(retList);
		}
		
		return retList;
	}
	
	/**
	 * @param targetDir		: ex) anc_2/test/
	 * */
	private void makeZipFile(File[] files, ZipArchiveOutputStream zipOut,
			String targetDir, String[][] exceptList) throws Exception {
		
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		
		File fd = null;
		String absPath = null;
		String curName = null;
		String[][] subExceptList = null;
				
		for (int i = 0; i < files.length; i++) {
			
			fd = new File(files[i].getPath());
			absPath = fd.getAbsolutePath();
			absPath = absPath.replaceAll("\\\\", "/");
			
			// The last segment of the normalized absolute path is the name tested against the
			// patterns.
			curName = absPath.substring(absPath.lastIndexOf('/') + 1);
			
			// An excluded directory is skipped together with all of its contents.
			if(exceptList == null || !isExclude(curName, exceptList)){
				if (fd.isDirectory()) {
					
					subExceptList = null;
					
					if(exceptList != null){
						subExceptList = makeSubExceptList(curName, exceptList);					
					}					
					
					// When this is set, a directory entry is written for every included directory,
					// not only empty ones; the ZipArchiveEntry(File, String) constructor adds the
					// trailing slash.
					if (keepEmptyFolder) {
						ArchiveEntry entry = new ZipArchiveEntry(fd, targetDir
								+ files[i].getName());
						zipOut.putArchiveEntry(entry);
						zipOut.closeArchiveEntry();
					}
					File[] subFiles = fd.listFiles();

					// Without keepStructure, the files are flattened into targetDir, so files with
					// the same name in different folders give entries with the same name.
					if (keepStructure) {
						makeZipFile(subFiles, zipOut, targetDir + fd.getName()
								+ "/", subExceptList);
					} else {
						makeZipFile(subFiles, zipOut, targetDir, subExceptList);
					}
				} else if (fd.isFile()) {
					logger.debug("ZipUtils makeZipFile() targetDir:" + targetDir);
					ArchiveEntry entry = new ZipArchiveEntry(targetDir + files[i].getName());
					zipOut.putArchiveEntry(entry);
					
					try {
						fis = new FileInputStream(fd);
						bis = new BufferedInputStream(fis);
		
						int data = -1;
		
						// Copies the file in 1 KB chunks until read returns no more bytes.
						while ((data = bis.read(buf)) > 0) {
							zipOut.write(buf, 0, data);
						}
					}finally{
						try{
							bis.close();
						}catch(Exception e){}
						
						try{
							fis.close();
						}catch(Exception e){}
					}
					// The entry is closed only after its input streams have been released.
					zipOut.closeArchiveEntry();
				}
			}
		}
	}
}
