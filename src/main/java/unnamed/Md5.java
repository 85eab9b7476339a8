/*
 * Building blocks for an MD5 digest. toWords lays a string out as padded little-endian 32-bit
 * message words with the bit length appended. ff, gg, hh and ii are the four round operations, all
 * built on roundStep. addUnsigned gives plain 32-bit wrapping addition, and toHex writes a word as
 * eight hex digits, low byte first.
 */
package unnamed;

public final class Md5 {
    private String hexDigits = "0123456789abcdef";
    

public String toHex(int n) {
        String s = "";
        for (int j = 0; j <= 3; ++j) {
            s = s + this.hexDigits.charAt(n >> (j << 3) + 4 & 15) + this.hexDigits.charAt(n >> (j << 3) & 15);
        }
        return s;
    }

    public static int[] toWords(String s) {
        // For a 10-character string, (10 + 8 >> 6) + 1 gives 1 block of 16 words. The characters
        // fill words 0 to 2, the 0x80 marker lands in byte 2 of word 2, and word 14 holds 80, the
        // length in bits.
        int nblk = (s.length() + 8 >> 6) + 1;
        int[] word = new int[nblk << 4];
        for (int i = 0; i < nblk << 4; ++i) {
            word[i] = 0;
        }
        int i = 0;
        while (i < s.length()) {
            word[i >> 2] |= s.charAt(i) << (i % 4 << 3);
            ++i;
        }
        word[i >> 2] |= 128 << (i % 4 << 3);
        word[(nblk << 4) - 2] = s.length() << 3;
        return word;
    }

    public static int addUnsigned(int x, int y) {
        return (x & Integer.MAX_VALUE) + (y & Integer.MAX_VALUE) ^ x & Integer.MIN_VALUE ^ y & Integer.MIN_VALUE;
    }

    /**
     * Adds f, the message word o and the constant t to x, rotates the sum left by s, then adds y.
     */
    private int roundStep(int f, int x, int y, int o, int s, int t) {
        int r = Md5.addUnsigned(Md5.addUnsigned(x, f), Md5.addUnsigned(o, t));
        return Md5.addUnsigned(r << s | r >>> 32 - s, y);
    }

    public int ff(int x, int y, int z, int w, int o, int s, int t) {
        return this.roundStep(y & z | ~ y & w, x, y, o, s, t);
    }

    public int gg(int x, int y, int z, int w, int o, int s, int t) {
        return this.roundStep(y & w | z & ~ w, x, y, o, s, t);
    }

    public int hh(int x, int y, int z, int w, int o, int s, int t) {
        return this.roundStep(y ^ z ^ w, x, y, o, s, t);
    }

    public int ii(int x, int y, int z, int w, int o, int s, int t) {
        return this.roundStep(z ^ (y | ~ w), x, y, o, s, t);
    }
}
