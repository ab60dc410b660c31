/*
 * Copies data between files or streams with a fixed 128KB buffer, offering a channel-based
 * whole-file copy and three stream-copy variants. The two-flag stream variant serves as the
 * general loop, and the three-argument overload delegates to it in blocking mode.
 */
package org.obrania.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtil {

	/**
	 * Each copyStream call allocates its own buffer of this size, so concurrent calls share no
	 * state.
	 */
	private static final int BUFFER_SIZE = 131072; //128KB

	/**
	 * Opening a FileOutputStream truncates an existing destination, so the result is a
	 * byte-for-byte copy of the source's current contents.
	 */
	public static void copyFile(File sourceFile, File destFile) throws IOException {
		if (!destFile.exists()) {
			destFile.createNewFile();
		}

		FileChannel source = null;
		FileChannel destination = null;

		try {
			source = new FileInputStream(sourceFile).getChannel();
			destination = new FileOutputStream(destFile).getChannel();
			// Asks for the whole source length, starting at destination position 0.
			destination.transferFrom(source, 0, source.size());
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}
	}
	
	/**
	 * Blocking mode: reads until end of stream.
	 */
	public static void copyStream(InputStream input, OutputStream out, boolean closeInputStream) throws Exception {
		copyStream(input, out, closeInputStream, false);
	}	

	/**
	 * In non-blocking mode the loop stops as soon as available() reports nothing more, so only
	 * data already buffered is copied.
	 */
	public static void copyStream(InputStream input, OutputStream out, boolean closeInputStream, boolean nonBlocking) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];

		// When nothing is available this returns early, skipping both the flush and the optional
		// close of the input.
		if(nonBlocking && input.available() <= 0) {
			return;
		}
		
		int count = input.read(buffer, 0, BUFFER_SIZE);
		while (count >= 0) {
			out.write(buffer, 0, count);
			if(nonBlocking && input.available() <= 0) {
				break;
			}
			count = input.read(buffer, 0, BUFFER_SIZE);
		}

		out.flush();

		if (closeInputStream) {
			input.close();
		}
	}

	/**
	 * Copies at most expectedSize bytes, stopping earlier at end of stream; the input is never
	 * closed here.
	 */
	public static void copyStream(InputStream input, OutputStream out, long expectedSize) throws Exception {
		byte[] buffer = new byte[BUFFER_SIZE];

		int totalBytes = 0;
		// Each read is capped to the remaining bytes, e.g. expectedSize 200000 reads 131072 then
		// at most 68928, so bytes beyond the limit are not consumed.
		int count = input.read(buffer, 0, (int) Math.min(BUFFER_SIZE, expectedSize - totalBytes));
		while (count >= 0) {
			out.write(buffer, 0, count);
			totalBytes += count;
			if (totalBytes >= expectedSize) {
				break;
			}
			count = input.read(buffer, 0, (int) Math.min(BUFFER_SIZE, expectedSize - totalBytes));
		}

		out.flush();
	}

}
