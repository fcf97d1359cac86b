// Stand-in for the ffmpeg4android kit's GeneralUtils (com.netcompss.ffmpeg4android.a_2), not served by any registry: splits command lines and reads the result from the vk.log that LoadJNI writes.
package com.netcompss.ffmpeg4android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class a_2 {

    /** The status line of a run that finished without error. */
    public static final String a = "Transcoding Status: Finished OK";

    /** The status line of a run that failed. */
    static final String FAILED = "Transcoding Status: Failed";

    static final String STATUS_PREFIX = "Transcoding Status: ";

    private static final int TAIL_LINES = 8;

    private a_2() {
    }

    /** utilConvertToComplex: the command line split on white space into ffmpeg's arguments. */
    public static String[] f(String command) {
        List<String> args = new ArrayList<>();
        for (String part : command.trim().split("\\s+")) {
            if (!part.isEmpty()) {
                args.add(part);
            }
        }
        return args.toArray(new String[0]);
    }

    /**
     * getReturnCodeFromLog: the status line of the run logged at logPath (exactly {@link #a} on
     * success); for a failed run the status line followed by the last lines ffmpeg printed.
     */
    public static String e(String logPath) {
        Deque<String> tail = new ArrayDeque<>();
        String status = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(logPath)), Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(STATUS_PREFIX)) {
                    status = line;
                } else {
                    tail.addLast(line);
                    if (tail.size() > TAIL_LINES) {
                        tail.removeFirst();
                    }
                }
            }
        } catch (IOException ex) {
            return FAILED + "\ncannot read " + logPath + ": " + ex.getMessage();
        }
        if (a.equals(status)) {
            return a;
        }
        StringBuilder message = new StringBuilder(status != null ? status : FAILED);
        for (String line : tail) {
            message.append('\n').append(line);
        }
        return message.toString();
    }
}
