package kr.co.dralato.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
	private static Logger logger = LoggerFactory.getLogger(FileUtil.class);
	
	/**
	 * Splits a path into its directory part, which keeps the trailing '/', and its file name. On
	 * Windows backslashes become '/' first, so the directory part always uses '/'. Example:
	 * "a/b/c.txt" gives {"a/b/", "c.txt"}, "a/b/" gives {"a/b/", ""} and "c.txt" gives {"",
	 * "c.txt"}.
	 */
	public static String[] divPathNname(String fullPath) {
		if (File.separatorChar == '\\') {
			fullPath = fullPath.replaceAll("\\\\", "/");
		}

		
		String[] ret = new String[2];
		
		int slashIdx = fullPath.lastIndexOf('/');
		
		if (slashIdx == -1) { 
			if (File.separatorChar == '\\') {
				slashIdx = fullPath.lastIndexOf('\\');
			}
		}
		
		// A path ending in '/' is treated as a directory with an empty file name.
		if (slashIdx == fullPath.length()-1) {
			ret[0] = fullPath;
			ret[1] = "";
		} else if (slashIdx != -1) {
			ret[0] = fullPath.substring(0, slashIdx+1); 
			ret[1] = fullPath.substring(slashIdx+1);
		} else {
			ret[0] = ""; 
			ret[1] = fullPath;
		}
		
		return ret;
	}
	
	public static boolean copyFile(File in, File out) {
		// Parent directories of the destination are created before it is opened. The mkdirs result
		// is ignored; if creation fails, opening the output throws FileNotFoundException below.
		String path = divPathNname(out.getAbsolutePath())[0];
		
		// 복사할 경로가 없을 때 경로를 생성해 준다.
		if (path.length() > 0) {
			File pathFd = new File(path);
			pathFd.mkdirs();
		}
		
		FileChannel srcCh = null;
		FileChannel dstCh = null;
		
		try {    
			srcCh = new FileInputStream(in).getChannel();    
			dstCh = new FileOutputStream(out).getChannel();    
			srcCh.transferTo(0, srcCh.size(), dstCh);    
			srcCh.close();
			dstCh.close();
		} catch (FileNotFoundException e) {
			logger.error("File Copy Fail", e);
			return false;
		} catch (IOException e) {
			logger.error("File Copy Fail", e);
			return false;
		} finally {
			try { srcCh.close(); } catch (Exception e) {}
			try { dstCh.close(); } catch (Exception e) {}
		}
		
		return true;
	}
	
	public static boolean copyFile(String src, String dst) {
		// Surrounding whitespace is trimmed from both paths.
		return copyFile(new File(src.trim()), new File(dst.trim()));
	}
	
	// File 객체를 이용해서 파일을 삭제.
	public static boolean delete(String path) {
		File fd = new File(path);
		return delete(fd);
	}
	
	// File 객체를 이용해서 파일을 삭제.
	public static boolean delete(File fd) {
		// A missing path returns false. A directory is removed recursively together with its
		// contents.
		if (!fd.exists()) {
			return false;
		}
		
		// 삭제하려는 대상이 디렉토리 일때
		if (fd.isDirectory()) {
			// 디렉토리를 삭제한다.
			return deleteDirectory(fd);
		} else {
			return fd.delete();
		}		
	}
	
	// File 객체 배열를 이용해서 파일을 삭제.
	public static boolean delete(File[] fdList) {
		// Every entry is attempted even after one fails; the result is false if any deletion
		// failed.
		boolean ret = true;
		
		for (File fd : fdList) {
			if (!delete(fd)) {
				ret = false;
			}
		}
		
		return ret;
	}

	// 디렉토리가 존재하면 그 안에 있는 파일과 하위 디렉토리를 삭제한다.
	public static boolean deleteContains(String dirName) {
		boolean ret = true;
		
		File fd = new File(dirName);
		
		// 디렉토리가 존재하는 지 검사한다.
		if (fd.exists() && fd.isDirectory()) {
			File[] subList = fd.listFiles();
			
			if (subList != null && subList.length > 0) {				
				for (int i=0; i<subList.length; i++) {
					if (subList[i].isFile()) {
						if (!subList[i].delete()) {
							ret = false;
						}
						
					} else if (subList[i].isDirectory()) {
						if (!deleteDirectory(subList[i])) {
							ret = false;
						}
					}
				}
			}
		} 
		
		return ret;
	}

	// 디렉토리를 삭제한다.
	public static boolean deleteDirectory(File fd) {
		if (fd.exists()) {
			// 디렉토리 일 때
			if (fd.isDirectory()) {
				File[] subList = fd.listFiles();
				
				// 읽어들인 파일 리스트가 있을 때
				if (subList != null) {
					for (int i=0; i<subList.length; i++) {
						// 파일 삭제가 실패하면 false를 리턴한다.
						if (!deleteDirectory(subList[i])) {
							return false;
						}
					}
				}
			}
			
			// 파일 삭제가 실패하면 false를 리턴한다.
			if (!fd.delete()) {
				logger.warn("Delete Error : " + fd.getAbsolutePath());
				return false;
			}
		}
		
		return true;
	}

	// 디렉토리를 삭제한다.
	public static boolean deleteDirectory(String dirName) {
		File fd = new File(dirName);
		return deleteDirectory(fd);
	}
	
	/*	디렉토리를 만든다.	*/
	/**
	 * 
	 * @param dirName 디렉토리명(풀경로)
	 * @return true/false
	 */
	public static boolean makeDirectory(String dirName) {
		File f = new File(dirName);
		
		if (!f.exists()) {
			try {
				// mkdirs also returns false when the directory appeared concurrently, so existence
				// is checked again and that case still succeeds.
				if (f.mkdirs() == false) {
					return f.exists();
				}
				
			} catch (Exception e) {
				logger.warn("",e);
				return false;
			}
			
		}
		
		return true;
	}
	
	/*  파일을 만든다. */
	/**
	 * 
	 * @param data 입력 데이터
	 * @param filePath 파일명(풀경로)
	 * @return true/false
	 */
	public static boolean makeFile(byte[] data, String filePath) {
		return makeFile(data, filePath, true);
	}
	
	/*  파일을 만든다. */
	/**
	 * 
	 * @param data 입력 데이터
	 * @param filePath 파일명(풀경로)
	 * @return true/false
	 */
	public static boolean makeFile(byte[] data, String filePath, boolean overwrite) {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		// Backslashes are turned into '/' so the parent can be cut at the last '/'. Example:
		// "C:\tmp\a.txt" gives the directory "C:/tmp".
		filePath = filePath.replaceAll("\\\\","/");
		
		// 파일명으로 디렉토리명을 추출한다.
		String dir = filePath;
		// A bare file name has no directory to make.
		if(dir.lastIndexOf('/') != -1){
			dir = dir.substring(0,dir.lastIndexOf('/'));
			makeDirectory(dir);
		}
		
		File fd = new File(filePath);
		
		// With overwrite false the existing file is not deleted first, but FileOutputStream
		// without append still replaces its contents.
		if (overwrite && fd.exists()) {
		    fd.delete();
		}
		
		try {
			fos = new FileOutputStream(fd);
			bos = new BufferedOutputStream(fos);
			
			bos.write(data);
			bos.flush();
		} catch (IOException e) {
			return false;
		} finally {
			try { bos.close(); } catch (Exception e) {}
			try { fos.close(); } catch (Exception e) {}
		}
		return true;
	}	
	
	/**
	 * 파일을 읽어서 byte 배열로 리턴함.
	 * @param fd 파일
	 * @return byte 배열
	 */
	public static byte[] readFile(File fd) {
		RandomAccessFile raf = null;
		FileChannel fc = null;
		byte[] dst = null;
		
		try {
			raf = new RandomAccessFile(fd, "r");
			fc = raf.getChannel();

			// The length is cast to int, so the file must fit in a Java array.
			dst = new byte[(int)raf.length()];
			
			MappedByteBuffer mBuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, raf.length());
		    mBuf.get(dst);
			
		    mBuf = null;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// The array may be only partly filled.
			dst = null;
		} finally {
			try {fc.close();} catch (Exception e) {logger.warn("",e);}
			try {raf.close();} catch (Exception e){logger.warn("",e);}
			fc = null;
			raf = null;
			// A mapping outlives the closed channel and is released only when the buffer is
			// garbage-collected. The reference is cleared and a collection requested so the file
			// is not held mapped.
			System.gc();
		}
		
		if (dst != null) {
			return dst;
		} else {
			return null;
		}
	}

	/**
	 * 파일을 읽어서 byte 배열로 리턴함.
	 * @param path 파일명(풀경로)
	 * @return byte 배열
	 */
	public static byte[] readFile(String path) {
		File fd = new File(path);
		
		// Missing paths, directories and empty files give null without being read.
		if (!fd.exists() || !fd.isFile() || fd.length() == 0) {
			return null;
		}
		
		return readFile(fd);
	}
	
	public static String readFileToString(String path, String encoding) {
		byte[] data = readFile(path);
		return byteArrayToString(data, encoding); 
	}
	
	public static String readFileToString(File fd, String encoding) {
		byte[] data = readFile(fd);
		return byteArrayToString(data, encoding);
	}
	
	private static String byteArrayToString(byte[] data, String encoding) {
		// A file that could not be read, or an empty one, gives null as readFile does.
		if (data == null) {
			return null;
		}
		//UTF-8의 Header는 (-17, -69, -65) 3Byte임.
		if (encoding.equalsIgnoreCase("utf-8")){
			// The mark is stripped only when more bytes follow it; data that is exactly the 3-byte
			// mark is decoded unchanged.
			if(data.length > 3){
				if(data[0] == -17 && data[1] == -69 && data[2] == -65){
					try {
						return new String(data, 3, (data.length-3), encoding);
					} catch (UnsupportedEncodingException e) {
						logger.error("",e);
						return null;
					}
				}
			}
		}
		
		try {
			return new String(data, encoding);
		} catch (UnsupportedEncodingException e) {
			logger.error("",e);
			return null;
		}
	}
	
	/*
	 * 대상 디렉토리에서 특정명의 파일을 List로 돌려준다. 서브 디렉토리도 검색 대상에 포함된다.
	 * 
	 * tgtDir : 검색 대상 디렉토리
	 * fileName : 검색 대상 파일명
	 * subMatch : 부분 검색 여부
	 */
	public static List<String> findFile(String tgtDir, String fileName, boolean subMatch) {
		List<String> result = new ArrayList<String>();
		File fd = new File(tgtDir);
		
		// 지정한 디렉토리가 존재할 때
		if (fd.exists() && fd.isDirectory()) {
			findFile(fd, fileName, subMatch, result);
		}
		
		return result;
	}
	
	// 실제 파일 검색 Method
	private static void findFile(File tgtDir, String fileName, boolean subMatch, List<String> result) { 
		File[] fList = tgtDir.listFiles();
		// A folder that cannot be listed is skipped.
		if (fList == null) {
			return;
		}

		for (File file : fList) {
			try {
				// 디렉토리 일 때
				if (file.isDirectory()) {
					// 디렉토리는 디렉토리끼리 검색을 수행
					findFile(file, fileName, subMatch, result);
					
				} else {
					if (subMatch) { // 부분검색일 때
						if (file.getName().indexOf(fileName) != -1) {
							result.add(file.getCanonicalPath());
						}
					} else { // 절대위치 검색일 때
						if (file.getName().equals(fileName)) {
							result.add(file.getCanonicalPath());
						}
					}
				}
			} catch (IOException ioe) {
				logger.warn("",ioe);
			}
		}
		
	}
	
	/*
	 * 대상 디렉토리에서 파일명이 동일한 파일만 찾아서 돌려준다. 서브디렉토리를 포함한 목록을 돌려주며 디렉토리명은 제외한다.
	 * 결과는 리스트의 리스트로 돌려주며 리스트의 첫번째 string은 파일명, 이후는 파일명이 동일한 파일의 경로이다.
	 * 
	 * tgtDir : 검색 대상 디렉토리
	 * minCount : 하나의 경로지정에 최소로 같아야하는 파일명 갯수(2개 이상)
	 */
	public static List<List<String>> findSameNameFile(String tgtDir, int minCount) {
		List<List<String>> result = new ArrayList<List<String>>();
		
		// 파일이름을 통해 경로를 모으기 위한 HashTable
		Hashtable<String, List<String>> fileHash = new Hashtable<String, List<String>>();
		
		File fd = new File(tgtDir);
		// The folder itself is searched, so the files at its top level count too.
		findSameNameFile(fd, fileHash);
	
		// 최소 갯수만 가져온다면 minCount개 미만인 목록을 모두 제거한다.
		if (minCount > 1) {
			Enumeration<String> keys = fileHash.keys();
			// Keys are copied first so entries are not removed while the table is being
			// enumerated.
			List<String> keyList = new ArrayList<String>(); 
			
			while (keys.hasMoreElements()) {
				keyList.add(keys.nextElement());
			}
			
			for (String fName : keyList) {
				if (fileHash.get(fName).size() < minCount) {
					fileHash.remove(fName);
				}
			}
		}
		
		// 찾은 정보가 없다면 그냥 빈결과를 돌려준다.
		if (fileHash.size() == 0) { 
			return result; 
		}
		
 		Enumeration<String> keys = fileHash.keys();
		
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			List<String> fileList = fileHash.get(key);
			// The name is inserted into the stored list itself, at index 0. Group order follows
			// Hashtable enumeration and is not sorted.
			fileList.add(0, key);
			result.add(fileList);
		}
		
		return result;
	}
	
	// 대상 디렉토리를 확인해 파일명이 동일한 파일만 추출한다.
	private static void findSameNameFile(File tgtDir, Hashtable<String, List<String>> outHash) {
		if (tgtDir.isDirectory()) {
			File[] subFiles = tgtDir.listFiles();
			// A folder that cannot be listed is skipped.
			if (subFiles == null) {
				return;
			}
		
			for (File file : subFiles) {
				// 디렉토리 일 때
				if (file.isDirectory()) {
					// 디렉토리는 디렉토리끼리 검사한다.
					findSameNameFile(file, outHash);
					
				} else { // 파일인 경우만 추출한다.
					String fName = file.getName();
					
					// 파일명을 통해 기존에 들어있는 경로가 있는 지 확인한다.
					//   리스트가 없다면 새로 해서 추가한다.
					List<String> pathList = outHash.get(fName);
					if (pathList == null) {
						 pathList = new ArrayList<String>();
						 outHash.put(fName, pathList);
					}
					
					try {
						// 파일 경로를 리스트에 추가한다.
						pathList.add(file.getCanonicalPath().replace('\\', '/'));
					} catch(Exception e) {
						logger.warn("",e);
					}
				}
			}
		} else {
			return;
		}
	}	

	/**
	 * 파일을 읽어서 byte 배열로 리턴함.
	 * @param fd 파일
	 * @return byte 배열
	 */
	public static byte[] readFile_OLD(File fd) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		byte[] buf = new byte[4096];
		int len = 0;
		
		try {
			fis = new FileInputStream(fd);
			bis = new BufferedInputStream(fis);

			while ((len = bis.read(buf)) > 0) {
				baos.write(buf, 0, len);
			}
						
		} catch(FileNotFoundException fne) {
			logger.warn("",fne);			
		} catch(IOException ie) {
			logger.warn("",ie);
		} finally {
			try {
				bis.close();
			} catch(Exception e){
				// do nothing
			}

			try {
				fis.close();
			} catch(Exception e){
				// do nothing
			}

			try {
				baos.close();
			} catch(Exception e){
				// do nothing
			}
		}

		if (baos.size() > 0) {
			return baos.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * 파일을 읽어서 byte 배열로 리턴함.
	 * @param path 파일명(풀경로)
	 * @return byte 배열
	 */
	public static byte[] readFile_OLD(String path) {
		File fd = new File(path);
		
		if (!fd.exists() || !fd.isFile() || fd.length() == 0) {
			return null;
		}
		
		return readFile_OLD(fd);
	}
	
	
	/**
	 * Turns backslashes into '/' and collapses repeated slashes. The loop is needed because one
	 * replaceAll pass turns "///" into "//". Example: "a\\\b" becomes "a/b", and a leading "//x"
	 * becomes "/x".
	 */
	public static String dirNormalize(String dir) {
		if (dir == null) {
			return null;
		}
		
		// 일단 \를 모두 변경해 버린다.
		if (dir.indexOf('\\') != -1) {
			dir = dir.replaceAll("\\\\", "/");			
		}

		// // 가 있는지 확인한다.
		while(dir.indexOf("//") != -1) {
			// //를 /로 변환한다.
			dir = dir.replaceAll("//", "/");
		}
		
		return dir;
	}
}
