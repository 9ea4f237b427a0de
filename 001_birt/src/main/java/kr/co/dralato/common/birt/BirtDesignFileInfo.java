/*
 * Computes and caches an MD5 and SHA-256 digest and the size of each report design file, keyed by
 * path. Callers go through makeFileDigestInfo, which builds one instance per path and returns the
 * cached one after that. A path that can't be read yields null and is not cached, so the next call
 * tries again. Each instance can also carry the opened report runnable, which the report maker
 * sets later.
 */
package kr.co.dralato.common.birt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BIRT Design 파일의 Digest 정보
 */
public class BirtDesignFileInfo {
	private static final Logger LOGGER = LoggerFactory.getLogger(BirtDesignFileInfo.class);
	/**
	 * Cache of built instances shared by all callers, keyed by the path string exactly as passed
	 * to the one-argument makeFileDigestInfo.
	 */
	private static Hashtable<String, BirtDesignFileInfo> fileHash = new Hashtable<String, BirtDesignFileInfo>();
	private String MD5;
	private String SHA;
	private long fileSize;
	private String filePath;
	private IReportRunnable runner;
	
	private BirtDesignFileInfo(String file) {
		File designFile = new File( file );
		// A missing path or a directory leaves every field at its default, so fileSize stays 0,
		// which makeFileDigestInfo treats as failure.
		if( designFile.exists() && designFile.isFile() ==true ) {
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(designFile);
				String[] hashes = getHashValue(fis);
				
				this.MD5 = hashes[0];
				this.SHA = hashes[1];
				this.fileSize = designFile.length();
				this.filePath = file;
			}
			catch (FileNotFoundException e) {
				LOGGER.warn("File Not Found : " + file );
			}
			finally {
				try { fis.close(); } catch (Exception err) { }
			}
		}
	}
	
	public static BirtDesignFileInfo makeFileDigestInfo( String file ) {
		// Unsynchronized fast path; the lookup is repeated under the lock so two threads racing on
		// the same new path store only one instance.
		if( fileHash.get(file) != null ) {
			return fileHash.get(file);
		}
		
		synchronized( fileHash ) {
			if( fileHash.get(file) != null ) {
				return fileHash.get(file);
			}
			
			BirtDesignFileInfo ret = new BirtDesignFileInfo(file);
			// Size 0 covers both an unreadable path and an empty file, and neither is stored.
			if( ret.getFileSize() == 0 ) {
				return null;
			}
			
			fileHash.put(file, ret);
			
			return ret;
		}
	}
	
	public static BirtDesignFileInfo makeFileDigestInfo( ServletContext context, String file ) {
		if( context == null ) {
			return makeFileDigestInfo(file);
		}
		File fd = new File(file);
		
		// A path that exists as given is used directly; otherwise it is taken as relative to the
		// web application and resolved through the context.
		if( fd.exists() == false && context != null ) {
			file = context.getRealPath(file);
			fd   = new File(file);
			
			if( fd.exists() == false ) {
				LOGGER.error("Report Design Not Founded! : " + file);
				return null;
			}
		}
		
		try {
			// The canonical form makes different spellings of one file share a cache entry; if it
			// fails, the path is used unchanged.
			file = fd.getCanonicalPath();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return makeFileDigestInfo(file);
	}
	
	public static String[] getHashValue( InputStream is ) {
		String[] ret = null;
		MessageDigest md = null;
		MessageDigest sha = null;
		byte[] data = new byte[4096];
		
		try {
			md = MessageDigest.getInstance("MD5");
			sha = MessageDigest.getInstance("SHA-256");
			int len = 0;
			BufferedInputStream bi = new BufferedInputStream(is);
			ret = new String[2];
			
			// Both digests are fed from the same 4096-byte chunks, so the stream is read once; it
			// is not closed here, and the constructor closes it.
			while( (len = bi.read(data)) != -1 ) {
				md.update(data, 0, len);
				sha.update(data, 0, len);
			}
			
			// MD5
			byte [] byteData = md.digest();
			StringBuffer sb = new StringBuffer();
			for( int i = 0 ; i < byteData.length ; i++ ) {
				// Adding 0x100 forces three hex digits and substring drops the leading 1, which
				// keeps zero padding: byte 0x0a gives 266, then "10a", then "0a".
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
			}
			ret[0] = sb.toString();
			
			// SHA
			byteData = sha.digest();
			sb.setLength(0);
			for( int i = 0 ; i < byteData.length ; i++ ) {
				sb.append(Integer.toString((byteData[i]&0xff) + 0x100, 16).substring(1));
			}
			ret[1] = sb.toString();
		}
		catch (NoSuchAlgorithmException e) { 
			LOGGER.warn("", e);
		}
		catch (IOException e) {
			LOGGER.warn("", e);
		}
		
		return ret;
	}
	
	/**
	 * 두개의 파일이 같은 파일인지 여부를 가져옴
	 */
	public boolean equals( BirtDesignFileInfo info ) {
		// An instance with size 0 never equals anything, itself included.
		if( info == null || this.fileSize == 0 || info.getFileSize() == 0 ) {
			return false;
		}
		
		if( this.fileSize != info.getFileSize() || MD5.equals(info.getMD5()) == false || SHA.equals(info.getSHA()) == false ) {
			return false;
		}
		
		return true;
	}
	
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String mD5) {
		MD5 = mD5;
	}
	public String getSHA() {
		return SHA;
	}
	public void setSHA(String sHA) {
		SHA = sHA;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public IReportRunnable getRunner() {
		return runner;
	}

	public void setRunner(IReportRunnable runner) {
		this.runner = runner;
	}
}
