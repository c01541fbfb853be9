package cc.obnolia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class IoUtils {

    /**
     * Read the content of the given InputStream to a String.
     *
     * @param inputStream the InputStream to parse
     * @return the String content of the given InputStream
     */
    public static String readStream(final InputStream inputStream) {
        // Lines are joined with the platform separator, so the result always ends with one;
        // original line endings are not kept.
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            final StringBuilder builder = new StringBuilder("");

            final String lineSeparator = System.getProperty("line.separator");

            String line;
            while ((line = reader.readLine()) != null) {

                builder.append(line).append(lineSeparator);
            }
            // Closing the reader also closes the given stream; on an IOException it is left open
            // and "" is returned.
            reader.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
