package javay.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the SMS sender behind SmsOrder. No SMS service exists here, so every open fails
 * and nothing is paid for; only a test's own call to setConnection hands it one that sends.
 */
public final class Connector {

    private static Connection connection;

    private Connector() {
    }

    public static Connection open(String name) throws IOException {
        if (connection == null) {
            throw new IOException("no SMS service: " + name);
        }
        return connection;
    }

    public static void setConnection(Connection sending) {
        connection = sending;
    }
}
