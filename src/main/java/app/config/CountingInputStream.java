/*
 * Passes reads through to a wrapped stream while keeping a running count of bytes returned; reads
 * and skips add to it, and mark and reset save and restore it along with the stream's position.
 */
package app.config;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that counts the number of bytes read.
 *
 */
class CountingInputStream extends FilterInputStream {

	private long bytesRead = 0;
	private long markPosition = 0;


	CountingInputStream(InputStream in) {
		super(in);
	}


	long getBytesRead() {
		return bytesRead;
	}
	

	@Override
	public void mark(int readlimit) {
		super.mark(readlimit);
		markPosition = bytesRead;
	}


	@Override
	public int read() throws IOException {
		int result = super.read();
		if (result != -1) {
			bytesRead++;
		}
		return result;
	}


	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		int result = super.read(buffer, byteOffset, byteCount);
		// A result of -1 at end of stream, or 0, leaves the count unchanged.
		if (result > 0) {
			bytesRead += result;
		}
		return result;
	}


	@Override
	public void reset() throws IOException {
		super.reset();
		// Restores the count saved by mark; if the wrapped reset throws, the count is kept.
		bytesRead = markPosition;
	}


	@Override
	public long skip(long byteCount) throws IOException {
		long result = super.skip(byteCount);
		if (result > 0) {
			bytesRead += result;
		}
		return result;
	}


}
