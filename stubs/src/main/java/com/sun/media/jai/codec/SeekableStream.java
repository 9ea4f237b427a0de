/*
 * Stand-in for the JAI codec class of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can be positioned anywhere in its data.
 */
public abstract class SeekableStream extends InputStream {

	public abstract void seek(long pos) throws IOException;
}
