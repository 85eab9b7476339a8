/*
 * Calls methods that no screen reaches and checks them against fixed values. The MD5 test runs all
 * 64 rounds itself using Md5's round helpers and word conversion, and compares the result with the
 * digest of abc. The IDEA test builds its expected text with Bouncy Castle's IDEAEngine and
 * compares it with IdeaCipher.decryptString.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The public calls that no screen reaches: stage list, room entry names, fixed-point maths, MD5
 * rounds and IDEA.
 */
public class UnreachedPartsTest {

    /**
     * Starting the game once gives every test in the class a running game.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    @Test
    public void stageListReadsItsHeader() {
        // A fresh instance holds list 0. load(1) replaces kind, delay, offsets and flags, and list
        // 1's offsets are list 0's each plus 8.
        StageData stage = StageData.getInstance();
        assertEquals(0, stage.listIndex);
        assertEquals(5, stage.count);
        assertArrayEquals(new short[]{0, 16, 32, 48}, stage.offsets);
        assertEquals(1, stage.flags);
        stage.load(1);
        assertEquals(2, stage.kind);
        assertEquals(6, stage.delay);
        assertArrayEquals(new short[]{8, 24, 40, 56}, stage.offsets);
        assertEquals(0, stage.flags);
    }

    @Test
    public void roomEntryNamesAreCollectedOnceAndTheirFilesKept() throws Exception {
        TileMap map = TileMap.getInstance();
        // Building the name array after loading room0 lists each entry name once, room1 first, and
        // keeps room1's whole file, 2536 bytes, as record 1 of /room1.bin.
        map.loadLevel("room0");
        map.makeNameArray();
        assertArrayEquals(new String[]{"room1", "room0"}, TileMap.NAME);
        RecordStore kept = RecordStore.openRecordStore("/room1.bin", false);
        assertArrayEquals(Sprite.readFile("room1"), kept.getRecord(1));
        assertEquals(2536, kept.getRecord(1).length);
        kept.closeRecordStore();
    }

    @Test
    public void fixedPointSinCosSqrtAndDivide() {
        // Values carry 6 fraction bits, so 64 is 1.0, and angles are degrees times 64: sin(30 *
        // 64) is 32, or 0.5.
        assertEquals(64, FixedMath.sin(90 * 64));
        assertEquals(-64, FixedMath.sin(270 * 64));
        assertEquals(64, FixedMath.cos(0));
        assertEquals(-64, FixedMath.cos(180 * 64));
        assertEquals(32, FixedMath.sin(30 * 64));
        // sqrt(256), that is 4.0, gives 128, which is 2.0. divide(192, 128) is 1.5, so 96. A zero
        // divisor gives 0, and a quotient past int range, such as Integer.MAX_VALUE over 1/64,
        // gives Integer.MAX_VALUE.
        assertEquals(128, FixedMath.sqrt(4 << 6));
        assertEquals(96, FixedMath.divide(3 << 6, 2 << 6));
        assertEquals(0, FixedMath.divide(64, 0));
        assertEquals(Integer.MAX_VALUE, FixedMath.divide(Integer.MAX_VALUE, 1));
    }

    @Test
    public void md5RoundsMakeTheKnownDigest() {
        Md5 md5 = new Md5();
        int[] x = Md5.toWords("abc");
        int[][] shifts = {{7, 12, 17, 22}, {5, 9, 14, 20}, {4, 11, 16, 23}, {6, 10, 15, 21}};
        int a = 0x67452301, b = 0xefcdab89, c = 0x98badcfe, d = 0x10325476;
        // Each 16-word block gets 64 rounds, in four groups of 16, each group with its own
        // message-word order, shift set and round function.
        for (int block = 0; block < x.length; block += 16) {
            int[] start = {a, b, c, d};
            for (int i = 0; i < 64; i++) {
                int round = i / 16;
                int k = round == 0 ? i : round == 1 ? (5 * i + 1) % 16 : round == 2 ? (3 * i + 5) % 16 : 7 * i % 16;
                // The constant is floor(|sin(i + 1)| * 2^32). It can exceed int range, so it goes
                // through long and keeps its low 32 bits.
                int t = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
                int s = shifts[round][i % 4];
                int f = round == 0 ? md5.ff(a, b, c, d, x[block + k], s, t) : round == 1 ? md5.gg(a, b, c, d, x[block + k], s, t)
                        : round == 2 ? md5.hh(a, b, c, d, x[block + k], s, t) : md5.ii(a, b, c, d, x[block + k], s, t);
                // The registers rotate after each round, with the round's result as the new b.
                a = d;
                d = c;
                c = b;
                b = f;
            }
            // Adding the block's starting values closes the block. toHex of a, b, c and d then
            // spells the digest.
            a = Md5.addUnsigned(a, start[0]);
            b = Md5.addUnsigned(b, start[1]);
            c = Md5.addUnsigned(c, start[2]);
            d = Md5.addUnsigned(d, start[3]);
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.toHex(a) + md5.toHex(b) + md5.toHex(c) + md5.toHex(d));
    }

    @Test
    public void ideaDecryptsWhatAnIndependentIdeaEncrypted() {
        // Sixteen ASCII characters give the 128-bit key and two 8-byte blocks of plaintext.
        byte[] key = "a key of 16 byte".getBytes();
        byte[] plain = "ABCDEFGHabcdefgh".getBytes();
        IDEAEngine idea = new IDEAEngine();
        idea.init(true, new KeyParameter(key));
        byte[] sealed = new byte[plain.length];
        for (int i = 0; i < plain.length; i += 8) {
            idea.processBlock(plain, i, sealed, i);
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < sealed.length; i++) {
            // Setting bit 8 before toHexString keeps leading zeros, so each byte becomes exactly
            // two lower-case hex digits.
            hex.append(Integer.toHexString(0x100 | sealed[i] & 0xff).substring(1));
        }
        // The cipher decrypts one more block, the padding of the hex input, and drops 6 characters.
        idea.init(false, new KeyParameter(key));
        byte[] tail = new byte[8];
        idea.processBlock(new byte[]{8, 8, 8, 8, 8, 8, 8, 8}, 0, tail, 0);
        // The expected text is the two plaintext blocks plus the decrypted extra block, 24 bytes
        // in all.
        byte[] all = new byte[24];
        System.arraycopy(plain, 0, all, 0, 16);
        System.arraycopy(tail, 0, all, 16, 8);
        String expected = new String(all);
        IdeaCipher cipher = new IdeaCipher();
        // The key goes straight into the field, and decryptString takes the hex text.
        cipher.key = key;
        assertEquals(expected.substring(0, expected.length() - 6), cipher.decryptString(hex.toString()));
    }
}
