/*
 * Stand-in for the JAI codec class of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * SeekableStream over a file opened for reading.
 */
public class FileSeekableStream extends SeekableStream {

	private RandomAccessFile file;

	public FileSeekableStream(RandomAccessFile file) {
		this.file = file;
	}

	public FileSeekableStream(File file) throws IOException {
		this(new RandomAccessFile(file, "r"));
	}

	@Override
	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
