/*
 * Checks whether a file or stream begins with a fixed 25-character text marker. The path overload
 * opens the file and passes the stream to the stream overload, which reads CHECK_SIZE bytes and
 * compares them as a string with CHECK_STR.
 */
package kr.co.dralato.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DRMUtil {

	// Header that a Fasoo DRM container file starts with
	private static final String CHECK_STR = "<!-- FasooSecureContainer";
	/**
	 * Matches the length of CHECK_STR, since the whole buffer must equal the marker.
	 */
	private static final int CHECK_SIZE = 25;
	
	public static boolean isDRMFile(final String path){
		File fd = new File(path);
		if (fd.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fd);
				// The finally block closes the stream after the check; a missing file returns
				// false.
				return isDRMFile(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}finally{
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	
	public static boolean isDRMFile(final InputStream is){
		// When mark is supported, the reset in finally rewinds the stream so the caller can still
		// read the header; otherwise those bytes stay consumed.
		if (is.markSupported()) {
			is.mark(CHECK_SIZE);
		}
		byte[] data = new byte[CHECK_SIZE];
		try{
			is.read(data);
			if(new String(data).equals(CHECK_STR)){
				return true;
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				if (is.markSupported()) {
					is.reset();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}
