/*
 * Reads a plain-text tuning file character by character and writes its numbers straight into
 * static fields and stat tables of GameEngine. loadConfig opens the stream through Utils and
 * builds each line in a buffer. It tracks the current bracketed section by that section's position
 * in headers, and splits each key=value line at its first '='. The section number picks a switch
 * case, which either assigns fields inline or passes the pair to one of the private static setters
 * for weapon, intense-weapon and boss sections. A failed number parse ends loading at that line,
 * and values already stored stay set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds no parsed state of its own: every value read goes into GameEngine statics, so a second
 * load overwrites only the keys the new file names.
 */
public final class GameConfigLoader implements ConfigTarget {
    public boolean enabled = false;

    /**
     * A header's index plus one is the section number the switch in loadConfig tests, so "[Blast]"
     * at index 19 selects case 20. Inserting or reordering entries shifts every later case.
     */
    private final String headers[] = {"[EnemyH]", "[EnemyD]", "[EnemyR]", "[EnemyT]", "[EnemyB]", "[Player]", "[System]", "[EnemyWeapon]", "[EnemyMissile]", "[PlayerWeapon_B]", "[PlayerWeapon_P]", "[PlayerWeapon_G]", "[PlayerWeapon_C]", "[PlayerWeapon_D]", "[PlayerWeapon_H]", "[Item]", "[Trap]", "[BossTank]", "[BossS]", "[Blast]", "[BossJ]", "[IntenseWeapon_P]", "[IntenseWeapon_G]", "[IntenseWeapon_C]", "[IntenseWeapon_D]", "[IntenseWeapon_H]"};

    /**
     * Returns -1 both at end of stream and after an IOException, so a read error ends the main
     * loop exactly as the end of the file does.
     */
    private static int readChar(InputStreamReader isr) {
        int ctrl = -1;
        try {
            ctrl = isr.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ctrl;
    }

    public final void loadConfig(String fileName) {
        // The stream is stored in Utils.inputStream, as the other loaders store theirs, and is
        // read only through the reader.
        Utils.inputStream = Utils.openStream(fileName);
        // The reader is built without a charset, so bytes are decoded with the platform default
        // encoding.
        InputStreamReader isr = new InputStreamReader(Utils.inputStream);

        // Collects the characters of the current line until a carriage return or a '/' ends it.
        StringBuffer buffer = new StringBuffer();
        // Zero means no section is active; lines read while it is zero match no header index and
        // are ignored.
        int section = 0;

        try {
            int ctrl = readChar(isr);
            // Text left in the buffer when the stream ends is never processed, so the last entry
            // must be followed by a carriage return or a '/'.
            while (ctrl != -1) {
                // Only CR and '/' end a line. A line feed with no CR before it is appended like
                // any other character and joins the surrounding lines.
                if (ctrl == '\r' || ctrl == '/') {
                    // Walks backwards so that deleting a character does not shift positions still
                    // to be visited. Every space is removed, not just outer ones, so "Max Att = 5"
                    // becomes "MaxAtt=5" and "[Enemy H]" still matches "[EnemyH]".
                    for (int i = buffer.length(); --i >= 0; ) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                        }
                    }
                    String line;
                    // trim then strips any remaining leading or trailing control characters. This
                    // marker line returns to the ignored state until the next header.
                    if ((line = buffer.toString().trim()).equals("#GAME_CONFIG:")) {
                        section = 0;
                    }

                    // Runs once per header on every line. Within one iteration the key/value step
                    // comes before the header test, so a header line only changes the section used
                    // for later lines.
                    for (int i = 0; i < headers.length; i++) {
                        // Holds only in the iteration whose index equals section minus one, so
                        // each line is handled at most once. Empty lines and lines starting with
                        // '[' are never treated as entries.
                        if (section == i + 1 && !line.equals("") && line.charAt(0) != '[') {
                            String key = null;
                            String value = null;
                            // Scans from the end towards the start, and the last match found is
                            // the leftmost '=', so "A=B=C" gives key "A" and value "B=C". A line
                            // with no '=' leaves key null and is skipped.
                            for (int j = line.length(); --j >= 0; ) {
                                if (line.charAt(j) == '=') {
                                    key = line.substring(0, j);
                                    value = line.substring(j + 1, line.length());
                                }
                            }
                            if (key != null) {
                                // An empty value, or one out of range for its type, makes
                                // parseShort or parseByte throw. The outer catch then stops the
                                // whole load at that entry. Sections 7, 16 and 17 have no case
                                // here, so their entries change nothing.
                                switch (section) {
                                    case 1:
                                        if (key.equals("HP")) GameEngine.enemyHHp = Short.parseShort(value);
                                        else if (key.equals("Mass")) GameEngine.enemyHMass = Short.parseShort(value);
                                        else if (key.equals("FindRad")) GameEngine.enemyHFindRad = Short.parseShort(value);
                                        else if (key.equals("VanishTime")) GameEngine.enemyHVanishTime = Short.parseShort(value);
                                        else if (key.equals("MinAtt")) GameEngine.enemyHMinAtt = Short.parseShort(value);
                                        else if (key.equals("MaxAtt")) GameEngine.enemyHMaxAtt = Short.parseShort(value);
                                        else if (key.equals("AttDelay")) GameEngine.enemyHAttDelay = Short.parseShort(value);
                                        else if (key.equals("AttCount")) GameEngine.enemyHAttCount = Short.parseShort(value);
                                        break;
                                    case 2:
                                        if (key.equals("HP")) GameEngine.enemyDHp = Short.parseShort(value);
                                        else if (key.equals("Mass")) GameEngine.enemyDMass = Short.parseShort(value);
                                        else if (key.equals("FindRad")) GameEngine.enemyDFindRad = Short.parseShort(value);
                                        else if (key.equals("VanishTime")) GameEngine.enemyDVanishTime = Short.parseShort(value);
                                        else if (key.equals("MinAtt")) GameEngine.enemyDMinAtt = Short.parseShort(value);
                                        else if (key.equals("MaxAtt")) GameEngine.enemyDMaxAtt = Short.parseShort(value);
                                        else if (key.equals("AttDelay")) GameEngine.enemyDAttDelay = Short.parseShort(value);
                                        else if (key.equals("Damage")) Short.parseShort(value);
                                        break;
                                    case 3:
                                        if (key.equals("HP")) GameEngine.enemyRHp = Short.parseShort(value);
                                        else if (key.equals("Mass")) GameEngine.enemyRMass = Short.parseShort(value);
                                        else if (key.equals("FindRad")) GameEngine.enemyRFindRad = Short.parseShort(value);
                                        else if (key.equals("VanishTime")) GameEngine.enemyRVanishTime = Short.parseShort(value);
                                        else if (key.equals("MinAtt")) GameEngine.enemyRMinAtt = Short.parseShort(value);
                                        else if (key.equals("MaxAtt")) GameEngine.enemyRMaxAtt = Short.parseShort(value);
                                        else if (key.equals("AttDelay")) GameEngine.enemyRAttDelay = Short.parseShort(value);
                                        else if (key.equals("Damage")) GameEngine.enemyRDamage = Short.parseShort(value);
                                        break;
                                    case 4:
                                        if (key.equals("HP")) GameEngine.enemyTHp = Short.parseShort(value);
                                        else if (key.equals("Mass")) GameEngine.enemyTMass = Short.parseShort(value);
                                        else if (key.equals("FindRad")) GameEngine.enemyTFindRad = Short.parseShort(value);
                                        else if (key.equals("VanishTime")) Short.parseShort(value);
                                        else if (key.equals("MinAtt")) GameEngine.enemyTMinAtt = Short.parseShort(value);
                                        else if (key.equals("MaxAtt")) GameEngine.enemyTMaxAtt = Short.parseShort(value);
                                        else if (key.equals("AttDelay")) GameEngine.enemyTAttDelay = Short.parseShort(value);
                                        else if (key.equals("Damage")) Short.parseShort(value);
                                        break;
                                    case 5:
                                        if (key.equals("HP")) GameEngine.enemyBHp = Short.parseShort(value);
                                        else if (key.equals("Mass")) Short.parseShort(value);
                                        else if (key.equals("FindRad")) GameEngine.enemyBFindRad = Short.parseShort(value);
                                        else if (key.equals("VanishTime")) GameEngine.enemyBVanishTime = Short.parseShort(value);
                                        else if (key.equals("MinAtt")) GameEngine.enemyBMinAtt = Short.parseShort(value);
                                        else if (key.equals("MaxAtt")) GameEngine.enemyBMaxAtt = Short.parseShort(value);
                                        else if (key.equals("AttDelay")) GameEngine.enemyBAttDelay = Short.parseShort(value);
                                        else if (key.equals("Damage")) Short.parseShort(value);
                                        break;
                                    case 6:
                                        // Both the current and the maximum player HP take the same
                                        // configured value, so the player starts at full health.
                                        if (key.equals("HP")) {
                                            GameEngine.playerHp = Short.parseShort(value);
                                            GameEngine.playerMaxHp = Short.parseShort(value);
                                        } else if (key.equals("Mass")) GameEngine.playerMass = Short.parseShort(value);
                                        else if (key.equals("SwordRad")) GameEngine.playerSwordRad = Short.parseShort(value);
                                        else if (key.equals("SwordDamage")) GameEngine.playerSwordDamage = Short.parseShort(value);
                                        else if (key.equals("BackForce")) GameEngine.playerBackForce = Short.parseShort(value);
                                        else if (key.equals("PassDelay")) GameEngine.playerPassDelay = Short.parseShort(value);
                                        else if (key.equals("InvinTime")) GameEngine.playerInvinTime = Short.parseShort(value);
                                        break;
                                    // Byte.parseByte accepts only -128 to 127, so a value such as
                                    // 200 throws here and ends loading.
                                    case 8:
                                        if (key.equals("Speed")) GameEngine.enemyWeaponSpeed = Byte.parseByte(value);
                                        else if (key.equals("Damage")) GameEngine.enemyWeaponDamage = Byte.parseByte(value);
                                        else if (key.equals("Delay")) GameEngine.enemyWeaponDelay = Byte.parseByte(value);
                                        break;
                                    case 9:
                                        if (key.equals("Missile_speed")) GameEngine.missileSpeed = Byte.parseByte(value);
                                        break;
                                    case 10:
                                        // Section 10 is the first weapon header and is written
                                        // inline into row 0 of playerWeaponStats. The other five
                                        // weapon sections use setters that write rows 5, 1, 4, 2
                                        // and 3, so row order differs from header order.
                                        if (key.equals("Speed")) GameEngine.playerWeaponStats[0][0] = Byte.parseByte(value);
                                        else if (key.equals("Damage")) GameEngine.playerWeaponStats[0][1] = Short.parseShort(value);
                                        else if (key.equals("Range")) GameEngine.playerWeaponStats[0][2] = Short.parseShort(value);
                                        else if (key.equals("Arccurate")) GameEngine.playerWeaponStats[0][3] = Byte.parseByte(value);
                                        else if (key.equals("Fall")) GameEngine.playerWeaponStats[0][4] = Byte.parseByte(value);
                                        else if (key.equals("Amount")) GameEngine.playerWeaponStats[0][5] = Short.parseShort(value);
                                        else if (key.equals("CD")) GameEngine.playerWeaponStats[0][6] = Byte.parseByte(value);
                                        else if (key.equals("CurAmount")) {
                                            // CurAmount fills two slots, 8 and 9, with one value.
                                            // No key here writes slot 7.
                                            GameEngine.playerWeaponStats[0][8] = Short.parseShort(value);
                                            GameEngine.playerWeaponStats[0][9] = Short.parseShort(value);
                                        } else if (key.equals("Stop")) GameEngine.playerWeaponStats[0][10] = Byte.parseByte(value);
                                        break;
                                    case 11:
                                        setPlayerWeaponP(key, value);
                                        break;
                                    case 12:
                                        setPlayerWeaponG(key, value);
                                        break;
                                    case 13:
                                        setPlayerWeaponC(key, value);
                                        break;
                                    case 14:
                                        setPlayerWeaponD(key, value);
                                        break;
                                    case 15:
                                        setPlayerWeaponH(key, value);
                                        break;
                                    // Index 17 in headers plus one gives this case, so a line
                                    // under "[BossTank]" such as "Att_cd=30" reaches setBossTank.
                                    case 18:
                                        setBossTank(key, value);
                                        break;
                                    case 19:
                                        setBossS(key, value);
                                        break;
                                    case 20:
                                        // Only the D and L entries are stored. The other keys are
                                        // still parsed, so a malformed number under any of them
                                        // still stops loading.
                                        if (key.equals("P_Damage")) Short.parseShort(value);
                                        else if (key.equals("P_Range")) Short.parseShort(value);
                                        else if (key.equals("D_Damage")) GameEngine.blastDDamage = Short.parseShort(value);
                                        else if (key.equals("D_Range")) GameEngine.blastDRange = Short.parseShort(value);
                                        else if (key.equals("L_Damage")) GameEngine.blastLDamage = Short.parseShort(value);
                                        else if (key.equals("L_Range")) GameEngine.blastLRange = Short.parseShort(value);
                                        else if (key.equals("L_Delay")) GameEngine.blastLDelay = Short.parseShort(value);
                                        else if (key.equals("J_Damage")) Short.parseShort(value);
                                        else if (key.equals("J_Range")) Short.parseShort(value);
                                        break;
                                    case 21:
                                        setBossJ(key, value);
                                        break;
                                    case 22:
                                        setIntenseWeaponP(key, value);
                                        break;
                                    case 23:
                                        setIntenseWeaponG(key, value);
                                        break;
                                    case 24:
                                        setIntenseWeaponC(key, value);
                                        break;
                                    case 25:
                                        setIntenseWeaponD(key, value);
                                        break;
                                    case 26:
                                        setIntenseWeaponH(key, value);
                                        break;
                                }
                            }
                        }
                        // The line was trimmed when it was read. The new section takes effect
                        // from the next line on.
                        if (line.equals(this.headers[i])) {
                            section = i + 1;
                        }
                    }
                    // Clears the line only after all headers have been checked, so the next line
                    // starts from an empty buffer.
                    buffer.delete(0, buffer.length());
                    // skip the line feed that follows a carriage return
                    if (ctrl == '\r') {
                        // This reads exactly one char through the reader, which assumes CR is
                        // followed by LF.
                        readChar(isr);
                    }
                    // '/' starts a comment: skip to the end of the line
                    if (ctrl == '/') {
                        // Consumes everything up to and including the line feed. Text after a '/'
                        // is therefore never stored, so a value cannot contain '/'. "HP=5 //note"
                        // stores 5, and a line that is only a comment yields an empty line that is
                        // ignored.
                        for (; ctrl != '\n' && ctrl != -1; ) {
                            ctrl = readChar(isr);
                        }
                    }
                } else {
                    // Each character is cast back to a single char; the check below runs before
                    // spaces are removed.
                    buffer.append((char) ctrl);
                    // Matches only when the buffer is exactly "#END", so the marker must start the
                    // line with nothing before it. "#ENDX" would not stop loading. The text before
                    // the marker has already been processed.
                    if (buffer.toString().equals("#END")) {
                        break;
                    }
                }
                ctrl = readChar(isr);
            }
        } catch (Exception e) {
            // Parse errors and other exceptions from the loop all end up here. Loading stops and
            // values assigned before the failure are kept.
            e.printStackTrace();
        }
    }

    /**
     * Writes row 4 of playerWeaponStats for "[PlayerWeapon_C]". Speed, Arccurate, Fall, CD and
     * Stop are parsed as byte, the rest as short. Keys it does not know are ignored.
     */
    private static void setPlayerWeaponC(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.playerWeaponStats[4][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.playerWeaponStats[4][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.playerWeaponStats[4][2] = Short.parseShort(value);
        } else if (key.equals("Arccurate")) {
            GameEngine.playerWeaponStats[4][3] = Byte.parseByte(value);
        } else if (key.equals("Fall")) {
            GameEngine.playerWeaponStats[4][4] = Byte.parseByte(value);
        } else if (key.equals("Amount")) {
            GameEngine.playerWeaponStats[4][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.playerWeaponStats[4][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.playerWeaponStats[4][8] = Short.parseShort(value);
            GameEngine.playerWeaponStats[4][9] = Short.parseShort(value);
        } else if (key.equals("Stop")) {
            GameEngine.playerWeaponStats[4][10] = Byte.parseByte(value);
        }
    }

    /**
     * Writes row 2 of playerWeaponStats for "[PlayerWeapon_D]", with the same key set and the same
     * byte/short split as the other weapon setters.
     */
    private static void setPlayerWeaponD(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.playerWeaponStats[2][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.playerWeaponStats[2][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.playerWeaponStats[2][2] = Short.parseShort(value);
        } else if (key.equals("Arccurate")) {
            GameEngine.playerWeaponStats[2][3] = Byte.parseByte(value);
        } else if (key.equals("Fall")) {
            GameEngine.playerWeaponStats[2][4] = Byte.parseByte(value);
        } else if (key.equals("Amount")) {
            GameEngine.playerWeaponStats[2][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.playerWeaponStats[2][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.playerWeaponStats[2][8] = Short.parseShort(value);
            GameEngine.playerWeaponStats[2][9] = Short.parseShort(value);
        } else if (key.equals("Stop")) {
            GameEngine.playerWeaponStats[2][10] = Byte.parseByte(value);
        }
    }

    /**
     * Writes row 1 of playerWeaponStats for "[PlayerWeapon_G]". A repeated key overwrites the
     * earlier value, so the last occurrence in the file wins.
     */
    private static void setPlayerWeaponG(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.playerWeaponStats[1][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.playerWeaponStats[1][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.playerWeaponStats[1][2] = Short.parseShort(value);
        } else if (key.equals("Arccurate")) {
            GameEngine.playerWeaponStats[1][3] = Byte.parseByte(value);
        } else if (key.equals("Fall")) {
            GameEngine.playerWeaponStats[1][4] = Byte.parseByte(value);
        } else if (key.equals("Amount")) {
            GameEngine.playerWeaponStats[1][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.playerWeaponStats[1][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.playerWeaponStats[1][8] = Short.parseShort(value);
            GameEngine.playerWeaponStats[1][9] = Short.parseShort(value);
        } else if (key.equals("Stop")) {
            GameEngine.playerWeaponStats[1][10] = Byte.parseByte(value);
        }
    }

    /**
     * Writes row 3 of playerWeaponStats for "[PlayerWeapon_H]".
     */
    private static void setPlayerWeaponH(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.playerWeaponStats[3][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.playerWeaponStats[3][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.playerWeaponStats[3][2] = Short.parseShort(value);
        } else if (key.equals("Arccurate")) {
            GameEngine.playerWeaponStats[3][3] = Byte.parseByte(value);
        } else if (key.equals("Fall")) {
            GameEngine.playerWeaponStats[3][4] = Byte.parseByte(value);
        } else if (key.equals("Amount")) {
            GameEngine.playerWeaponStats[3][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.playerWeaponStats[3][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.playerWeaponStats[3][8] = Short.parseShort(value);
            GameEngine.playerWeaponStats[3][9] = Short.parseShort(value);
        } else if (key.equals("Stop")) {
            GameEngine.playerWeaponStats[3][10] = Byte.parseByte(value);
        }
    }

    /**
     * Writes row 5 of playerWeaponStats for "[PlayerWeapon_P]", the last row any weapon setter
     * here touches.
     */
    private static void setPlayerWeaponP(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.playerWeaponStats[5][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.playerWeaponStats[5][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.playerWeaponStats[5][2] = Short.parseShort(value);
        } else if (key.equals("Arccurate")) {
            GameEngine.playerWeaponStats[5][3] = Byte.parseByte(value);
        } else if (key.equals("Fall")) {
            GameEngine.playerWeaponStats[5][4] = Byte.parseByte(value);
        } else if (key.equals("Amount")) {
            GameEngine.playerWeaponStats[5][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.playerWeaponStats[5][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.playerWeaponStats[5][8] = Short.parseShort(value);
            GameEngine.playerWeaponStats[5][9] = Short.parseShort(value);
        } else if (key.equals("Stop")) {
            GameEngine.playerWeaponStats[5][10] = Byte.parseByte(value);
        }
    }

    /**
     * Fills row 5 of intenseWeaponStats for "[IntenseWeapon_P]". It accepts only Speed, Damage,
     * Range, Amount, CD and CurAmount, so slots 3, 4 and 10 of this row are not set from the file.
     */
    private static void setIntenseWeaponP(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.intenseWeaponStats[5][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.intenseWeaponStats[5][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.intenseWeaponStats[5][2] = Short.parseShort(value);
        } else if (key.equals("Amount")) {
            GameEngine.intenseWeaponStats[5][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.intenseWeaponStats[5][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.intenseWeaponStats[5][8] = Short.parseShort(value);
            GameEngine.intenseWeaponStats[5][9] = Short.parseShort(value);
        }
    }

    /**
     * Fills row 1 of intenseWeaponStats for "[IntenseWeapon_G]". The rows match those of the
     * ordinary weapon setters with the same letter.
     */
    private static void setIntenseWeaponG(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.intenseWeaponStats[1][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.intenseWeaponStats[1][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.intenseWeaponStats[1][2] = Short.parseShort(value);
        } else if (key.equals("Amount")) {
            GameEngine.intenseWeaponStats[1][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.intenseWeaponStats[1][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.intenseWeaponStats[1][8] = Short.parseShort(value);
            GameEngine.intenseWeaponStats[1][9] = Short.parseShort(value);
        }
    }

    /**
     * Fills row 4 of intenseWeaponStats for "[IntenseWeapon_C]". CurAmount copies one value into
     * both slot 8 and slot 9, as for ordinary weapons.
     */
    private static void setIntenseWeaponC(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.intenseWeaponStats[4][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.intenseWeaponStats[4][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.intenseWeaponStats[4][2] = Short.parseShort(value);
        } else if (key.equals("Amount")) {
            GameEngine.intenseWeaponStats[4][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.intenseWeaponStats[4][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.intenseWeaponStats[4][8] = Short.parseShort(value);
            GameEngine.intenseWeaponStats[4][9] = Short.parseShort(value);
        }
    }

    /**
     * Fills row 2 of intenseWeaponStats for "[IntenseWeapon_D]".
     */
    private static void setIntenseWeaponD(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.intenseWeaponStats[2][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.intenseWeaponStats[2][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.intenseWeaponStats[2][2] = Short.parseShort(value);
        } else if (key.equals("Amount")) {
            GameEngine.intenseWeaponStats[2][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.intenseWeaponStats[2][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.intenseWeaponStats[2][8] = Short.parseShort(value);
            GameEngine.intenseWeaponStats[2][9] = Short.parseShort(value);
        }
    }

    /**
     * Fills row 3 of intenseWeaponStats for "[IntenseWeapon_H]". No intense setter writes row 0.
     */
    private static void setIntenseWeaponH(String key, String value) {
        if (key.equals("Speed")) {
            GameEngine.intenseWeaponStats[3][0] = Byte.parseByte(value);
        } else if (key.equals("Damage")) {
            GameEngine.intenseWeaponStats[3][1] = Short.parseShort(value);
        } else if (key.equals("Range")) {
            GameEngine.intenseWeaponStats[3][2] = Short.parseShort(value);
        } else if (key.equals("Amount")) {
            GameEngine.intenseWeaponStats[3][5] = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.intenseWeaponStats[3][6] = Byte.parseByte(value);
        } else if (key.equals("CurAmount")) {
            GameEngine.intenseWeaponStats[3][8] = Short.parseShort(value);
            GameEngine.intenseWeaponStats[3][9] = Short.parseShort(value);
        }
    }

    /**
     * Keys in "[BossTank]" use underscores and mixed case, and matching is exact and
     * case-sensitive, so "walk_speed" would be ignored. All values are parsed as short.
     */
    private static void setBossTank(String key, String value) {
        if (key.equals("Pao_HP")) {
            GameEngine.bossTankPaoHp = Short.parseShort(value);
        } else if (key.equals("Qiang_HP")) {
            GameEngine.bossTankQiangHp = Short.parseShort(value);
        } else if (key.equals("Daodan_HP")) {
            GameEngine.bossTankDaodanHp = Short.parseShort(value);
        } else if (key.equals("Walk_speed")) {
            GameEngine.bossTankWalkSpeed = Short.parseShort(value);
        } else if (key.equals("Vanish_time")) {
            GameEngine.bossTankVanishTime = Short.parseShort(value);
        } else if (key.equals("Daodan_damage")) {
            GameEngine.bossTankDaodanDamage = Short.parseShort(value);
        } else if (key.equals("Daodan_range")) {
            GameEngine.bossTankDaodanRange = Short.parseShort(value);
        } else if (key.equals("Att_cd")) {
            GameEngine.bossTankAttCd = Short.parseShort(value);
        } else if (key.equals("Find_rad")) {
            GameEngine.bossTankFindRad = Short.parseShort(value);
        } else if (key.equals("Crash_speed")) {
            GameEngine.bossTankCrashSpeed = Short.parseShort(value);
        } else if (key.equals("Ray_damage")) {
            GameEngine.bossTankRayDamage = Short.parseShort(value);
        }
    }

    /**
     * Only HP and CD are stored for "[BossS]". The remaining keys are parsed, so a bad number
     * under any of them still aborts the load through the caller's catch.
     */
    private static void setBossS(String key, String value) {
        if (key.equals("HP")) {
            GameEngine.bossSHp = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.bossSCd = Short.parseShort(value);
        } else if (key.equals("MissilePow")) {
            Short.parseShort(value);
        } else if (key.equals("PhPow")) {
            Short.parseShort(value);
        } else if (key.equals("HitPow")) {
            Short.parseShort(value);
        }
    }

    /**
     * Handles "[BossJ]" the same way as setBossS: HP and CD are stored, and the other listed keys
     * are only parsed.
     */
    private static void setBossJ(String key, String value) {
        if (key.equals("HP")) {
            GameEngine.bossJHp = Short.parseShort(value);
        } else if (key.equals("CD")) {
            GameEngine.bossJCd = Short.parseShort(value);
        } else if (key.equals("MissilePow")) {
            Short.parseShort(value);
        } else if (key.equals("GPow")) {
            Short.parseShort(value);
        } else if (key.equals("KnifePow")) {
            Short.parseShort(value);
        }
    }
}
