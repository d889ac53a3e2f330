/*
 * Checks the A-law codec against known codes, runs a round trip over every 16-bit value, and
 * checks the rule that the length is a byte count.
 */
package com.melvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A-law as ITU-T G.711 codes it; the length is the byte count of the input. */
public class G711Test {

	static int encode(int x) {
		byte[] out = new byte[1];
		// The length counts input bytes, so one short needs 2; a length of 1 would give 1 / 2 = 0
		// and encode nothing.
		G711.audio_enc_alow(out, new short[] {(short) x}, (short) 2);
		return out[0] & 0xff;
	}

	static int decode(int a) {
		short[] out = new short[1];
		G711.audio_dec_alow(out, new byte[] {(byte) a}, (short) 1);
		return out[0];
	}

	@Test
	public void knownValuesSignsAndSegmentEdges() {
		assertEquals(0xd5, encode(0));
		assertEquals(0x55, encode(-1));
		// 255 >> 4 = 15 stays in segment 0, so 0x0f | 0x80 = 0x8f and 0x8f ^ 0x55 = 0xda; 256 >> 4
		// = 16 is the first value of segment 1.
		assertEquals(0xda, encode(255));
		assertEquals(0xc5, encode(256));
		assertEquals(0xaa, encode(32767));
		assertEquals(0x2a, encode(-32768));
		assertEquals(8, decode(0xd5));
		assertEquals(-8, decode(0x55));
		assertEquals(264, decode(0xc5));
		assertEquals(32256, decode(0xaa));
		assertEquals(-32256, decode(0x2a));
	}

	@Test
	public void decodeOfEncodeStaysWithinHalfAStep() {
		for (int x = -32768; x <= 32767; x++) {
			int error = Math.abs(decode(encode(x)) - x);
			// The step doubles with each segment, so the allowed error grows with |x|; the extra 1
			// covers negatives, which are coded from their one's complement.
			assertTrue(x + " -> " + error, error <= Math.max(8, Math.abs(x) / 32) + 1);
		}
	}

	@Test
	public void lengthIsBytesOfInput() {
		byte[] coded = new byte[4];
		// A length of 4 means two samples, so coded[2] and coded[3] stay 0. Decoding with length 2
		// fills only pcm[0..1], and 100 >> 4 = 6 decodes to (6 << 4) + 8 = 104.
		G711.audio_enc_alow(coded, new short[] {100, 200, 300, 400}, (short) 4);
		assertEquals(0, coded[2]);
		short[] pcm = new short[4];
		G711.audio_dec_alow(pcm, coded, (short) 2);
		assertEquals(104, pcm[0]);
		assertEquals(0, pcm[2]);
	}
}
