package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK's channel data. It holds no codes: every value is empty.
 */
public final class Edition {

    private static final String[] NONE = {"", ""};

    public Edition(MIDlet midlet) {
    }

    public static String[] getSmsInfo(int item) {
        return NONE;
    }

    public String[] getSmsInfo(int item, int index) {
        return NONE;
    }

    public static String getTerm() {
        return "";
    }

    public static String[] getFreeInfo() {
        return NONE;
    }

    public static String getInterChannel() {
        return "";
    }

    public static String getChannelFirst() {
        return "";
    }

    public static String getChannelSecond() {
        return "";
    }

    public static String getQq() {
        return "";
    }
}
