/*
 * Buffers a string one byte per char, and write(int) keeps only each char's low eight bits.
 */
package rcmd;

import java.io.ByteArrayOutputStream;

/**
 * Writes each char of a string as one byte.
 */
class ASCIIByteArrayOutputStream extends ByteArrayOutputStream {
	public void writeString(String s) {
		for (int i = 0; i < s.length(); i++)
			write(s.charAt(i));
	}
};
