/*
 * Collects a stream's text into one string.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResponseReader {

    // Reads the whole stream line by line, stopping if the thread gets interrupted.
    static String readStream(InputStream stream) throws IOException, InterruptedException {
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return builder.toString();
            }
            // readLine strips line endings and none are added back, so "a\nb" reads as "ab".
            builder.append(line);
            // Checked only between lines, so a blocked readLine is not interrupted;
            // Thread.interrupted also clears the flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        }
    }
}
