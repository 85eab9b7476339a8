/*
 * Decrypts hex-encoded text with the IDEA block cipher. decryptString converts the hex to bytes
 * and passes them, with the key field, to cipher. cipher pads both, expands the key into 52
 * subkeys and rebuilds them as the decryption schedule. It then runs eight rounds plus an output
 * transform over each 8-byte block. The static helpers provide big-endian word access,
 * multiplication modulo 65537, its inverse and count-valued padding.
 */
package unnamed;

public final class IdeaCipher {
    public byte[] key;

    public final String decryptString(String cipheredString) {
        try {
            String decoded = new String(this.cipher(key, IdeaCipher.hexToBytes(cipheredString.getBytes()), false));
            return decoded.substring(0, decoded.length() - 6);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // 异常则返回空
        return "";
    }
    

/**
 * Masking stops sign extension: bytes 0x12 and 0xF0 give 0x12F0, not a negative value.
 */
private static int readWord(byte[] buf, int off) {
        return (buf[off] << 8 & 65280) + (buf[off + 1] & 255);
    }

    private static void writeWord(int word, byte[] buf, int off) {
        buf[off] = (byte) (word >>> 8);
        buf[off + 1] = (byte) word;
    }

    /**
     * Multiplies modulo 65537, with the word 0 standing for 65536. For nonzero inputs it uses
     * 65536 ≡ -1: take the low half minus the high half, and add 1 if that went below zero.
     * Example: 256 × 256 = 65536 gives lsw 0 and msw 1, so 0 - 1 + 1 = 0, which stands for 65536.
     */
    private static int mulMod(int a, int b) {
        int result = 0;
        if (a == 0) {
            result = 65537 - b;
        }
        else if (b == 0) {
            result = 65537 - a;
        }
        else {
            int mul = a * b;
            int lsw = mul & 65535;
            int msw = mul >>> 16;
            result = lsw - msw + (lsw < msw ? 1 : 0);
        }
        return result & 65535;
    }

    /**
     * Keys shorter than 16 bytes are right-aligned behind zero bytes. Subkeys 0 to 7 are the key's
     * own words. Each later subkey is the 16 bits that start 25 bits further along the 128-bit
     * key. It is joined from the low 7 bits of one earlier subkey and the high 9 bits of another,
     * with offsets that wrap inside each group of eight.
     */
    private int[] expandKey(byte[] key) {
        int[] internalKey = new int[52];
        int i = 0;
        if (key.length < 16) {
            byte[] keyAligned = new byte[16];
            System.arraycopy(key, 0, keyAligned, keyAligned.length - key.length, key.length);
            key = keyAligned;
        }
        for (i = 0; i < 8; ++i) {
            internalKey[i] = IdeaCipher.readWord(key, i << 1);
        }
        for (i = 8; i < 52; ++i) {
            if ((i & 7) < 6) {
                internalKey[i] = ((internalKey[i - 7] & 127) << 9 | internalKey[i - 6] >> 7) & 65535;
                continue;
            }
            if ((i & 7) == 6) {
                internalKey[i] = ((internalKey[i - 7] & 127) << 9 | internalKey[i - 14] >> 7) & 65535;
                continue;
            }
            internalKey[i] = ((internalKey[i - 15] & 127) << 9 | internalKey[i - 14] >> 7) & 65535;
        }
        return internalKey;
    }

    /**
     * Uses the extended Euclidean algorithm modulo 65537; 0 and 1 come back unchanged because each
     * is its own inverse. Example: x = 2 gives y = 32768 and x2 = 1, so the loop is skipped. The
     * result is (1 - 32768) & 65535 = 32769, and 2 × 32769 = 65538 ≡ 1.
     */
    private static int mulInverse(int x) {
        if (x < 2) {
            return x;
        }
        int t1 = 1;
        int y = 65537 / x;
        int x2 = 65537 % x;
        while (x2 != 1) {
            int q = x / x2;
            x %= x2;
            int t0 = t1 + y * q & 65535;
            if (x == 1) {
                return t0;
            }
            int q2 = x2 / x;
            x2 = x2 % x;
            y = y + t0 * q2 & 65535;
            t1 = t0;
        }
        return 1 - y & 65535;
    }

    /**
     * Always adds between 1 and padLength bytes, each holding that count. So 13 bytes padded to 8
     * gain three bytes of 3, and 16 bytes gain a whole block of 8s.
     */
    private static byte[] pad(byte[] in, int padLength) {
        int len = in.length;
        int padding = padLength - len % padLength;
        byte[] out = new byte[len + padding];
        System.arraycopy(in, 0, out, 0, len);
        for (int i = len; i < out.length; ++i) {
            out[i] = (byte) padding;
        }
        return out;
    }

    private byte[] cipher(byte[] cipherKey, byte[] buf, boolean decrypt) {
        int i;
        int key;
        cipherKey = IdeaCipher.pad(cipherKey, 16);
        buf = IdeaCipher.pad(buf, 8);
        int numBlocks = buf.length / 8;
        byte[] out = new byte[buf.length];
        for (i = 0; i < numBlocks; ++i) {
            int y1;
            int y2;
            int y3;
            int y4;
            byte[] keyBuf = new byte[16];
            byte[] blockIn = new byte[8];
            System.arraycopy(cipherKey, 0, keyBuf, 0, keyBuf.length);
            System.arraycopy(buf, i << 3, blockIn, 0, blockIn.length);
            byte[] blockOut = new byte[8];
            // 分组运算始终使用解密子密钥
            boolean encrypt = false;
            int[] keys = this.expandKey(keyBuf);
            if (!encrypt) {
                // Builds the decryption schedule from the end backwards. In each group the
                // multiply subkeys are inverted, the add subkeys are negated mod 65536 and the two
                // middle-layer subkeys are copied unchanged. The add pair is swapped in the inner
                // groups but kept in order in the first and last.
                int j = 52;
                key = 0;
                int[] newKeys = new int[52];
                int k1 = IdeaCipher.mulInverse(keys[key++]);
                int k2 = 0 - keys[key++] & 65535;
                int k3 = 0 - keys[key++] & 65535;
                newKeys[--j] = IdeaCipher.mulInverse(keys[key++]);
                newKeys[--j] = k3;
                newKeys[--j] = k2;
                newKeys[--j] = k1;
                int mode = 1;
                while (mode < 8) {
                    int t1 = keys[key++];
                    int t2 = keys[key++];
                    newKeys[--j] = t2;
                    newKeys[--j] = t1;
                    k1 = IdeaCipher.mulInverse(keys[key++]);
                    k2 = 0 - keys[key++] & 65535;
                    k3 = 0 - keys[key++] & 65535;
                    newKeys[--j] = IdeaCipher.mulInverse(keys[key++]);
                    newKeys[--j] = k2;
                    newKeys[--j] = k3;
                    newKeys[--j] = k1;
                    ++mode;
                }
                int t1 = keys[key++];
                int t2 = keys[key++];
                newKeys[--j] = t2;
                newKeys[--j] = t1;
                k1 = IdeaCipher.mulInverse(keys[key++]);
                k2 = 0 - keys[key++] & 65535;
                k3 = 0 - keys[key++] & 65535;
                newKeys[--j] = IdeaCipher.mulInverse(keys[key]);
                newKeys[--j] = k3;
                newKeys[--j] = k2;
                newKeys[--j] = k1;
                keys = newKeys;
            }
            key = 0;
            int x1 = IdeaCipher.readWord(blockIn, 0);
            int x2 = IdeaCipher.readWord(blockIn, 2);
            int x3 = IdeaCipher.readWord(blockIn, 4);
            int x4 = IdeaCipher.readWord(blockIn, 6);
            for (int round = 0; round < 8; ++round) {
                y1 = IdeaCipher.mulMod(x1, keys[key++]);
                y2 = x2 + keys[key++] & 65535;
                y3 = x3 + keys[key++] & 65535;
                y4 = IdeaCipher.mulMod(x4, keys[key++]);
                int t3 = IdeaCipher.mulMod(y3 ^ y1, keys[key++]);
                int t4 = IdeaCipher.mulMod((y2 ^ y4) + t3 & 65535, keys[key++]);
                int t5 = t3 + t4 & 65535;
                x1 = y1 ^ t4;
                x4 = y4 ^ t5;
                x2 = t4 ^ y3;
                x3 = t5 ^ y2;
            }
            // The output transform applies its add subkeys to x3 and then x2, and writes x3 before
            // x2, which undoes the swap left by the last round.
            x1 = IdeaCipher.mulMod(x1, keys[key++]);
            x3 = x3 + keys[key++] & 65535;
            x2 = x2 + keys[key++] & 65535;
            x4 = IdeaCipher.mulMod(x4, keys[key]);
            IdeaCipher.writeWord(x1, blockOut, 0);
            IdeaCipher.writeWord(x3, blockOut, 2);
            IdeaCipher.writeWord(x2, blockOut, 4);
            IdeaCipher.writeWord(x4, blockOut, 6);
            System.arraycopy(blockOut, 0, out, i << 3, blockOut.length);
        }
        return out;
    }

    /**
     * Reads two hex digits per byte, so "ff" becomes -1. A non-hex digit throws
     * NumberFormatException, which the catch in decryptString absorbs.
     */
    private static byte[] hexToBytes(byte[] hex) {
        int i;
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] binary = new byte[hex.length / 2];
        for (i = 0; i < hex.length; i += 2) {
            binary[i / 2] = (byte) Integer.parseInt(new String(hex, i, 2), 16);
        }
        return binary;
    }
}
