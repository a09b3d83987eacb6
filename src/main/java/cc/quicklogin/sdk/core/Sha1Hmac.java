/*
 * Computes SHA-1 and HMAC-SHA1 by hand on byte arrays, and adds hex and UTF-8 helpers plus two
 * key-producing methods. digest resets the five-word state, pads the message, feeds each 64-byte
 * block through transformBlock, and writes the state out big-endian as 20 bytes. hmacSha1 reuses
 * one instance for the key hash and both passes; this works because every digest call starts again
 * from the initial state. The fields hold per-call working data, so one instance should not serve
 * concurrent calls. selectKey and buildKey decrypt hex constants with Md5Hasher.generateId(), as
 * ConfigParser does.
 */
package cc.quicklogin.sdk.core;

import cc.quicklogin.common.util.AesCipher;
import cc.quicklogin.common.util.Md5Hasher;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class Sha1Hmac {
	/**
	 * These are the standard SHA-1 initial hash words, written as signed ints. They are copied
	 * into state at the start of every message.
	 */
	private final int[] initialState = new int[]{1732584193, -271733879, -1732584194, 271733878, -1009589776};
	private int[] state = new int[5];
	/**
	 * This is the message schedule. Indexes 0 to 15 are loaded from the current block, and
	 * transformBlock expands them to 80 and then clears them.
	 */
	private int[] words = new int[80];

	/**
	 * Returns the fixed digest length, 20, which digest ignores; the actual result is left in
	 * state.
	 */
	private int processMessage(byte[] message) {
		System.arraycopy(this.initialState, 0, this.state, 0, this.initialState.length);
		message = this.padMessage(message);

		int blockCount = message.length / 64;
		for(int i = 0; i < blockCount; ++i) {
			for(int j = 0; j < 16; ++j) {
				this.words[j] = this.readWord(message, i * 64 + j * 4);
			}
			this.transformBlock();
		}

		return 20;
	}

	/**
	 * Appends 0x80, then zeros, then the 64-bit bit length, so the total is a multiple of 64.
	 * Example: a 3-byte message gets 52 zeros and becomes 64 bytes (3 + 1 + 52 + 8). From
	 * remainder 56 upward the length no longer fits in the block, so a whole extra block is added;
	 * a 60-byte message gets 59 zeros and becomes 128 bytes.
	 */
	private byte[] padMessage(byte[] message) {
		int length = message.length;
		int remainder = length % 64;
		int zeroCount;
		int paddedLength;
		if (remainder < 56) {
			zeroCount = 55 - remainder;
			paddedLength = length - remainder + 64;
		} else if (remainder == 56) {
			zeroCount = 63;
			paddedLength = length + 8 + 64;
		} else {
			zeroCount = 63 - remainder + 56;
			paddedLength = length + 64 - remainder + 64;
		}

		byte[] padded = new byte[paddedLength];
		System.arraycopy(message, 0, padded, 0, length);
		int pos = length + 1;
		// The byte -128 is 0x80, the single 1 bit that marks the end of the message.
		padded[length] = -128;

		// pos advances in the loop header while i advances in the body, so pos ends just past the
		// zeros, where the length field starts.
		for(int i = 0; i < zeroCount; ++pos) {
			padded[pos] = 0;
			++i;
		}

		// message length in bits, written big-endian
		long bitLength = length * 8L;
		int byte0 = (byte)(bitLength & 255L);
		int byte1 = (byte)(bitLength >> 8 & 255L);
		int byte2 = (byte)(bitLength >> 16 & 255L);
		int byte3 = (byte)(bitLength >> 24 & 255L);
		int byte4 = (byte)(bitLength >> 32 & 255L);
		int byte5 = (byte)(bitLength >> 40 & 255L);
		int byte6 = (byte)(bitLength >> 48 & 255L);

		padded[pos++] = (byte)((int)(bitLength >> 56));
		padded[pos++] = (byte)byte6;
		padded[pos++] = (byte)byte5;
		padded[pos++] = (byte)byte4;
		padded[pos++] = (byte)byte3;
		padded[pos++] = (byte)byte2;
		padded[pos++] = (byte)byte1;
		padded[pos] = (byte)byte0;
		return padded;
	}

	/**
	 * Used in steps 0 to 19. It takes the bit of y wherever x is 1 and the bit of z wherever x is
	 * 0.
	 */
	private int choose(int x, int y, int z) {
		return x & y | ~x & z;
	}

	/**
	 * Used in steps 20 to 39 and 60 to 79.
	 */
	private int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Used in steps 40 to 59. Each result bit is the value held by at least two of the three
	 * inputs.
	 */
	private int majority(int x, int y, int z) {
		return x & y | x & z | y & z;
	}

	/**
	 * The unsigned >>> keeps sign bits from being copied into the low end, so the bits wrap around
	 * instead.
	 */
	private int rotateLeft(int value, int bits) {
		return value << bits | value >>> 32 - bits;
	}

	/**
	 * Assumes words 0 to 15 already hold the block. It expands the schedule to 80 words, runs four
	 * 20-step rounds on a working copy, and adds the result into state.
	 */
	private void transformBlock() {
		int i;
		for(i = 16; i <= 79; ++i) {
			this.words[i] = this.rotateLeft(this.words[i - 3] ^ this.words[i - 8] ^ this.words[i - 14] ^ this.words[i - 16], 1);
		}

		int[] work = new int[5];

		for(i = 0; i < work.length; ++i) {
			work[i] = this.state[i];
		}

		int temp;
		for(i = 0; i <= 19; ++i) {
			// Each round adds its own SHA-1 constant. Java int addition wraps modulo 2^32, which
			// matches SHA-1's modular sums.
			temp = this.rotateLeft(work[0], 5) + this.choose(work[1], work[2], work[3]) + work[4] + this.words[i] + 1518500249;
			work[4] = work[3];
			work[3] = work[2];
			work[2] = this.rotateLeft(work[1], 30);
			work[1] = work[0];
			work[0] = temp;
		}

		for(i = 20; i <= 39; ++i) {
			temp = this.rotateLeft(work[0], 5) + this.parity(work[1], work[2], work[3]) + work[4] + this.words[i] + 1859775393;
			work[4] = work[3];
			work[3] = work[2];
			work[2] = this.rotateLeft(work[1], 30);
			work[1] = work[0];
			work[0] = temp;
		}

		for(i = 40; i <= 59; ++i) {
			// The constants for this round and the last one do not fit in a positive int, so they
			// appear here as subtractions.
			temp = this.rotateLeft(work[0], 5) + this.majority(work[1], work[2], work[3]) + work[4] + this.words[i] - 1894007588;
			work[4] = work[3];
			work[3] = work[2];
			work[2] = this.rotateLeft(work[1], 30);
			work[1] = work[0];
			work[0] = temp;
		}

		for(i = 60; i <= 79; ++i) {
			temp = this.rotateLeft(work[0], 5) + this.parity(work[1], work[2], work[3]) + work[4] + this.words[i] - 899497514;
			work[4] = work[3];
			work[3] = work[2];
			work[2] = this.rotateLeft(work[1], 30);
			work[1] = work[0];
			work[0] = temp;
		}

		for(i = 0; i < work.length; ++i) {
			this.state[i] += work[i];
		}

		// Clears the schedule so no expanded words carry over into the next block or the next
		// message.
		for(i = 0; i < this.words.length; ++i) {
			this.words[i] = 0;
		}

	}

	/**
	 * Reads four bytes as one big-endian word. The & 255 mask stops negative bytes from being
	 * sign-extended.
	 */
	private int readWord(byte[] data, int offset) {
		return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
	}

	private void writeWord(int value, byte[] out, int offset) {
		out[offset] = (byte)(value >>> 24);
		out[offset + 1] = (byte)(value >>> 16);
		out[offset + 2] = (byte)(value >>> 8);
		out[offset + 3] = (byte)value;
	}

	/**
	 * Every call starts from the initial state, so repeated calls on the same instance do not
	 * affect each other.
	 */
	public byte[] digest(byte[] message) {
		this.processMessage(message);
		byte[] result = new byte[20];

		for(int i = 0; i < this.state.length; ++i) {
			this.writeWord(this.state[i], result, i * 4);
		}

		return result;
	}

	/**
	 * Returns null for a null or empty key; data must be non-null. Keys over 64 UTF-8 bytes are
	 * first hashed down to 20 bytes, and shorter keys are zero-padded to the 64-byte block. The
	 * inner hash covers the key XOR 0x36 followed by data, and the outer hash covers the key XOR
	 * 0x5C followed by the inner hash.
	 */
	public static byte[] hmacSha1(String data, String key) {
		if (key != null && key.length() >= 1) {
			byte[] innerPad = new byte[64];
			byte[] outerPad = new byte[64];
			byte[] keyBlock = new byte[64];
			// Length is counted in UTF-8 bytes, not characters. For example, a 30-character key of
			// 3-byte characters is 90 bytes and takes the hashing branch.
			int keyLength = toUtf8Bytes(key).length;
			Sha1Hmac sha1 = new Sha1Hmac();
			byte[] keyBytes;
			byte[] buffer;
			byte[] hash;
			if (keyLength > 64) {
				keyBytes = sha1.digest(toUtf8Bytes(key));
				keyLength = keyBytes.length;

				for(int i = 0; i < keyLength; ++i) {
					keyBlock[i] = keyBytes[i];
				}
			} else {
				keyBytes = toUtf8Bytes(key);

				for(int i = 0; i < keyBytes.length; ++i) {
					keyBlock[i] = keyBytes[i];
				}
			}

			for(int i = keyLength; i < 64; ++i) {
				keyBlock[i] = 0;
			}

			for(int i = 0; i < 64; ++i) {
				innerPad[i] = (byte)(keyBlock[i] ^ 54);
				outerPad[i] = (byte)(keyBlock[i] ^ 92);
			}

			buffer = concat(innerPad, toUtf8Bytes(data));
			hash = sha1.digest(buffer);
			buffer = concat(outerPad, hash);
			hash = sha1.digest(buffer);
			return hash;
		}

		return null;
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];

		int i;
		for(i = 0; i < first.length; ++i) {
			result[i] = first[i];
		}

		for(i = 0; i < second.length; ++i) {
			result[i + first.length] = second[i];
		}

		return result;
	}

	/**
	 * Writes two uppercase hex digits per byte, zero-padded: 0x0A gives "0A" and -1 gives "FF". A
	 * null or empty array returns null, not "".
	 */
	public static String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder("");
		if (bytes != null && bytes.length > 0) {
			for(int i = 0; i < bytes.length; ++i) {
				String hex = Integer.toHexString(bytes[i] & 255).toUpperCase(Locale.CHINA);
				if (hex.length() < 2) {
					builder.append(0);
				}

				builder.append(hex);
			}

			return builder.toString();
		} else {
			return null;
		}
	}

	/**
	 * text must be non-null. An empty array comes back if UTF-8 is reported as unsupported.
	 */
	public static byte[] toUtf8Bytes(String text) {
		byte[] bytes = new byte[0];

		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return bytes;
		}

		return bytes;
	}

    /**
     * 选择密钥
     */
    public static String selectKey(String data, int type) {
        // Decrypts a constant chosen by type using the Md5Hasher.generateId() key. Types 0 and 2
        // share one constant, types 1 and 3 share another, and other types keep this initial
        // value. data must be non-null because its length is read.
        String key = "DJCDBCC4EA9F50EF0702B2E0EE9C1B006CF2F14D3F44B202D3F29A48A5B1155A4BDD1DB49E28D588923C2CE1E58D4971571B68B89909E8E85B2C06CD";
        String key2 = "";
        switch (type) {
            case 0:
                key = "F50EF0702B2E0EE9C1B006CF2F14D3F44B202D3F29A48A5B1155A4BDD1DB49E28D588923C2CE1E58D4971571B68B8990";
                break;
            case 1:
                key = "100146F46A6B9BB212BBF9A94FE121EA08D10535C05D164E106AA7AB0AC6198E8D588923C2CE1E58D4971571B68B8990";
                break;
            case 2:
                key = "F50EF0702B2E0EE9C1B006CF2F14D3F44B202D3F29A48A5B1155A4BDD1DB49E28D588923C2CE1E58D4971571B68B8990";
                break;
            case 3:
                key = "100146F46A6B9BB212BBF9A94FE121EA08D10535C05D164E106AA7AB0AC6198E8D588923C2CE1E58D4971571B68B8990";
                break;
            default:
                break;
        }
        if (data.length() > 0) {
            key2 = data + key;
        }
        return AesCipher.decryptHex(key, Md5Hasher.generateId());
    }

    /**
     * Returns the decryption of the bKey constant under the Md5Hasher.generateId() key.
     */
    public static String buildKey() {
        String bKey = "83DBAD9CC5D00AEA5D1C9869296C750921FD3B775788E0F966FEDB3579ADBA958130A56561CDBAB26558E88156725ED76D927949AE4911F07E2555412423B467C06A385D340D09490629F6C71157938ACF739BF25DE5775FE1AD27C3302FC5AF62DE0E2CF8F9D4407DA40CA4FDA2DB0BF82ADA60DEBD2DDFDD116E99E8F2C0793B118B505F76527D633877FE9D576BC0A73B9C01AF89FDD44FEDFF5D5EDE756A9E4174A519B536CE53A088AC5DEC02AFBFE454B3AB371FE5B2EF4C5C5CE5D504E98A1A2E0E3F582A72D1F2F335EB0F18720FF033723D7980F2BB322E7E1C57011491128A02C90D0A79646D34699B8A2F72F8E02C04633A461B2D9BEFE184EACFDD0A294B269E783D0D20965539D762F8DCB593894D0CB6C03AEE31887AABCCFB3CD74CACFF51A2D47469785436A4C62CC6B9D95AE48AE1C9A4364E64DC06AC5B05E5BF8BAF0A4D28F4EA4D42E22D03A172C37DE0D4FECC9EE6158402BD222D6CF67DA910BD111670591D272AE2D2200B02A1AAB68CDCB1CB703620136B106440B4FCFDCA821E5690E5A14223D81A2456BD9F52E7DC100A645E3F6F9CEB88DEA0C984CFF2CB3BB37168E8361B7772D5CB9DFEF840086E7D72F3845E431A010E841A39F209D382357769090B186CB67DA5A7771AC2088F6AD6A58E3FECC760F93335A3A94EB9636CA52FFA223379C78D39660797CDA5979F30ECEBA135FF52A51F6DEAEB018BFA08B0F98753F8062FADFF90F16CA5043F3818776F92D1CD113893C3A0A9876E0B19BC10065AD1F006825F681C309BB2E0A2BD65FAFA8F4EDE83B74104ABA774B6211816001D2C02FC5B9ED84E75E24BE3827837A2A273465721221D674073531E20C0D37CF39F2A2B968C79F983D24C13FE2975895074ED7E8700ECEA2E635B3E0F27D5CB0FA23F1A015E9BC4A06F999EE1D1F8CDC149F7364860EC758856021FC0A77C3AF65AD52C8D9DE8557FD8E9B7DA4370D2B9D2B00A26E7F334A08D923133C13E40436B0ED4B86D2C1D3E4D3D9F27DF175313C373FC7B0B4643F71A7303247AA55CDFB2F4EC5BB6539C838F5B7B75F48A100976D102696053219D056330FEFFCB62CA0D70E1AB3A587C63D6191A03A4D87C886C1B9ED5F4A3AD09194E9DA5CC46193D5AD6769ADE80DE3A74D23F1C5093315342951B945386F8D201140AEAB16A01A420E13E29F88D588923C2CE1E58D4971571B68B8990";
        String str = toHex(bKey.getBytes());

        String key = AesCipher.decryptHex(bKey, Md5Hasher.generateId());
        String aesKey = str + key;
        return key;
    }
}
