package com.melvirix;

/**
 * A-law coding after ITU-T G.711. The length is the byte count of the input: 16-bit samples
 * to encode, or A-law bytes to decode.
 */
public class G711 {

	public static void audio_enc_alow(byte[] out, short[] in, short len) {
		for (int i = 0; i < len / 2; i++) {
			int x = in[i];
			// 13-bit magnitude without the last bit: 0..2047; negatives are taken one's complement
			int ix = (x < 0 ? ~x : x) >> 4;
			if (ix > 15) {
				int seg = 1;
				while (ix > 31) {
					ix >>= 1;
					seg++;
				}
				ix = (ix - 16) + (seg << 4);
			}
			if (x >= 0) {
				ix |= 0x80;
			}
			out[i] = (byte) (ix ^ 0x55);
		}
	}

	public static void audio_dec_alow(short[] out, byte[] in, short len) {
		for (int i = 0; i < len; i++) {
			int ix = (in[i] ^ 0x55) & 0xff;
			int seg = (ix & 0x7f) >> 4;
			int mant = ix & 0x0f;
			if (seg > 0) {
				mant += 16;
			}
			mant = (mant << 4) + 8;
			if (seg > 1) {
				mant <<= seg - 1;
			}
			out[i] = (short) (ix > 127 ? mant : -mant);
		}
	}
}
