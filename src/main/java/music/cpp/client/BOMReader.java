/*
 * Wraps another Reader and treats each char it returns as one byte value. A leading 0xFF 0xFE or
 * 0xFE 0xFF pair is dropped, and every following pair of chars is then joined into one UTF-16
 * unit, little-endian or big-endian. Without such a pair, chars pass through unchanged.
 */
package music.cpp.client;

import java.io.IOException;
import java.io.Reader;

public class BOMReader extends Reader {
	/**
	 * When true, a byte-order pair is recognised at any point while the reader is still in
	 * pass-through mode, not just as the very first char.
	 */
	public static boolean convertMidStream = false;

	Reader reader;
	int state;
	/**
	 * Holds a char read ahead while checking for a byte-order pair, or -1 if there is none; it is
	 * kept between read calls.
	 */
	int pushed;
	boolean midStream;
	
	public BOMReader(Reader reader) {
		this.reader = reader;
		this.state = 0;
		this.pushed = -1;
		this.midStream = false;
	}
	
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		int i = off;
		while (i<off+len) {
			boolean canBOM = convertMidStream || !midStream;
			// Unless convertMidStream is set, only the first char the reader ever examines can
			// start a byte-order pair.
			midStream = true;
			
			switch(state) {
			case 0: {
				int z = pushed == -1 ? reader.read() : pushed; pushed = -1;
				if (z < 0) {
					if (i == off)
						return -1;
					else
						return i-off;
				}
				if (canBOM) {
					if (z == 0xff) {
						int ch = reader.read();
						if (ch == 0xfe) {
							state = 1;
							// Cancels the i++ below, so the pair takes no slot in cbuf.
							i--; // No output
						} else {
							cbuf[i] = (char)0xff;
							pushed = ch; // Re-examine ch
						}
					} else if (z == 0xfe) {
						int ch = reader.read();
						if (ch == 0xff) {
							state = 2;
							i--; // No output
						} else {
							cbuf[i] = (char)0xfe;
							pushed = ch; // Re-examine ch
						}
					} else
						cbuf[i] = (char)z;
				} else 
					cbuf[i] = (char)z;
				break; }
			case 1: // Little endian 
				int a = reader.read();
				if (a < 0) {
					if (i == off)
						return -1;
					else
						return i-off;
				}
				int b = reader.read();
				if (b < 0)
					throw new IOException("Badly terminated file");
				// Example: chars 0x41 then 0x00 give 'A' (0x0041); the big-endian case below reads
				// the same pair in the opposite order.
				cbuf[i] = (char)((b << 8) | a);
				break;
			case 2: // Big endian
				a = reader.read();
				if (a < 0) {
					if (i == off)
						return -1;
					else
						return i-off;
				}
				b = reader.read();
				if (b < 0)
					throw new IOException("Badly terminated file");
				cbuf[i] = (char)((a << 8) | b);
				break;
			}
			i++;
		}
		return i-off;
	}

	@Override
	public boolean ready() throws IOException {
		return reader.ready();
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

}
