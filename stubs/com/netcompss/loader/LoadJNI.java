// Stand-in for the ffmpeg4android kit's LoadJNI (com.netcompss.loader.LoadJNI), not served by any registry: runs the system's ffmpeg program instead of the kit's native library.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * a(args, workFolder, context) (run): runs "ffmpeg" from the PATH with args[1..] (args[0] is the
 * program name "ffmpeg"), waits for it and writes workFolder/vk.log: everything ffmpeg printed,
 * then "Transcoding Status: Finished OK" when it exited with 0, else "Transcoding Status:
 * Failed" with the exit code. ffmpeg gets no input, so it never waits for an answer.
 */
public class LoadJNI {

    public static final String LOG_FILE = "vk.log";

    public void a(String[] args, String workFolder, Context context) throws CommandValidationException {
        if (args == null || args.length < 2 || !"ffmpeg".equals(args[0])) {
            throw new CommandValidationException("Not an ffmpeg command: " + (args == null ? null : Arrays.toString(args)));
        }
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.set(0, "ffmpeg");
        File log = new File(workFolder, LOG_FILE);
        File parent = log.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(log)) {
            String status;
            try {
                Process process = new ProcessBuilder(command)
                        .redirectErrorStream(true)
                        .start();
                process.getOutputStream().close();
                InputStream in = process.getInputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                int exit = process.waitFor();
                status = exit == 0 ? "Transcoding Status: Finished OK"
                        : "Transcoding Status: Failed (ffmpeg exit code " + exit + ")";
            } catch (IOException e) {
                status = "Transcoding Status: Failed (cannot run ffmpeg: " + e.getMessage() + ")";
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                status = "Transcoding Status: Stopped";
            }
            out.write(("\n" + status + "\n").getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + log, e);
        }
    }
}
