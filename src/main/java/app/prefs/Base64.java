/*
 * Standard Base64 codec over char arrays using the A–Z, a–z, 0–9, '+', '/' alphabet with '='
 * padding. The static block builds the alphabet and a reverse table; encoding packs each 3 bytes
 * into 4 characters, and decoding unpacks each 4 characters into up to 3 bytes.
 */
package app.prefs;

/**
 * Base64 utilities that encode arbitrary byte data as printable ASCII characters. The encoded output consists of groups of 4 characters chosen from a set of 64 common characters and 
 * terminated optionally by one or two '=' characters.
 */
public class Base64{
	public static final char[] ALPHABET;
	public static final byte[] DECODE_TABLE;
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	static{
		// 26 + 26 + 10 + 2 gives 64 entries.
		int alphLen = 'Z' - 'A' + 1 + 'z' - 'a' + 1 + '9' - '0' + 1 + 2;
		int idx = 0;
		ALPHABET = new char[alphLen];
		for(char c = 'A'; c <= 'Z'; c = (char)(c + 1))
			ALPHABET[idx++] = c;
		for(char c = 'a'; c <= 'z'; c = (char)(c + 1))
			ALPHABET[idx++] = c;
		for(char c = '0'; c <= '9'; c = (char)(c + 1))
			ALPHABET[idx++] = c;
		ALPHABET[idx++] = '+';
		ALPHABET[idx++] = '/';
		// Only the 128 ASCII codes are covered; every code outside the alphabet, '=' included,
		// maps to -1.
		DECODE_TABLE = new byte[128];
		for(int i = 0; i < DECODE_TABLE.length; i++)
			DECODE_TABLE[i] = (byte)-1;
		for(int i = 0; i < ALPHABET.length; i++)
			DECODE_TABLE[ALPHABET[i]] = (byte)i;
	}
	
	public static byte[] decodeString(final String asciiString){
		return decodeChars(asciiString.toCharArray());
	}
	
	public static byte[] decodeChars(final char[] asciiChars){
		return decodeRange(asciiChars, 0, asciiChars.length);
	}
	
	public static byte[] decodeRange(final char[] asciiChars, final int offset, final int len){
		if(len % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		int myLen = len;
		// Trailing '=' are dropped before sizing, so a 4-character input ending in one '=' leaves
		// myLen 3 and outLen 2.
		while((myLen > 0) && (asciiChars[offset + myLen - 1] == '='))
			myLen--;
		final int outLen = (myLen * 3) / 4;
		final byte[] out = new byte[outLen];
		int outIndex = 0;
		final int end =  myLen + offset;
		for(int inIndex = offset; inIndex < end;){
			final char c0 = asciiChars[inIndex++];
			final char c1 = asciiChars[inIndex++];
			// A group shortened by padding is filled with 'A', which decodes to 0, so the extra
			// bits add nothing.
			final char c2 = (inIndex < end) ? asciiChars[inIndex++] : 'A';
			final char c3 = (inIndex < end) ? asciiChars[inIndex++] : 'A';
			// Checked before indexing because the table has only 128 entries.
			if((c0 > 127) || (c1 > 127) || (c2 > 127) || (c3 > 127))
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			final byte b0 = DECODE_TABLE[c0];
			final byte b1 = DECODE_TABLE[c1];
			final byte b2 = DECODE_TABLE[c2];
			final byte b3 = DECODE_TABLE[c3];
			if((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0))
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			final int o0 = (b0 << 2) | (b1 >>> 4);
			final int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			final int o2 = ((b2 & 3) << 6) | b3;
			out[outIndex++] = (byte)o0;
			// These guards skip the bytes that only padding would have produced.
			if(outIndex < outLen)
				out[outIndex++] = (byte)o1;
			if(outIndex < outLen)
				out[outIndex++] = (byte)o2;
		}
		return out;
	}
	
	public static char[] encodeBytes(final byte[] input){
		return encodeRange(input, 0, input.length);
	}
	
	public static char[] encodeRange(final byte[] input, final int offset, final int len){
		// Count of real characters: len 1 gives 2, len 2 gives 3, len 3 gives 4; the array below
		// is rounded up to whole groups of 4.
		final int outLen = (len * 4 + 2) / 3;
		final char[] out = new char[((len + 2) / 3) * 4];
		int inIndex = offset;
		int outIndex = 0;
		final int end =  len + offset;
		while(inIndex < end){
			final int i0 = input[inIndex++] & 0xFF;
			final int i1 = (inIndex < end) ? input[inIndex++] & 0xFF : 0;
			final int i2 = (inIndex < end) ? input[inIndex++] & 0xFF : 0;
			final int o0 = i0 >>> 2;
			final int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			final int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			final int o3 = i2 & 0x3F;
			out[outIndex++] = ALPHABET[o0];
			out[outIndex++] = ALPHABET[o1];
			// Positions at or past outLen become '=', so 1 leftover byte ends in "==" and 2
			// leftover bytes end in "=".
			out[outIndex] = (outIndex < outLen) ? ALPHABET[o2] : '=';
			outIndex++;
			out[outIndex] = (outIndex < outLen) ? ALPHABET[o3] : '=';
			outIndex++;
		}
		return out;
	}
}
