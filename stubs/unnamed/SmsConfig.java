package unnamed;

/**
 * Stand-in for the SMS billing SDK's settings: SMS type 0.
 */
public final class SmsConfig {

    private SmsConfig() {
    }

    public static int getSmsType() {
        return 0;
    }
}
