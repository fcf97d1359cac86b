/*
 * Runs FFmpegHelper's command builders through its runCommands against real files made by the
 * ffmpeg binary, which must be on the test machine's path. A generated clip is split into its
 * video and audio files, and an extract from a missing file must fail with the file's name in the
 * error and leave no output.
 */
package com.calvanix.photoeditor.edit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FFmpegHelperTest {

    /**
     * A fresh folder per test, removed after it, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A one-second 64x48 clip with a tone, made by ffmpeg itself. */
    private File makeClip() throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Two lavfi sources, a 10 fps test pattern and a sine tone, each one second long;
        // -shortest ends the file with the shorter stream.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=d=1:s=64x48:r=10",
                "-f", "lavfi", "-i", "sine=d=1", "-shortest", "-c:v", "mpeg4", "-c:a", "aac", clip.getPath())
                .redirectErrorStream(true).start();
        // stderr is merged into stdout and read to the end, so ffmpeg cannot block on a full pipe
        // before waitFor.
        p.getInputStream().readAllBytes();
        assertTrue("clip made", p.waitFor() == 0 && clip.length() > 0);
        return clip;
    }

    @Test
    public void splitsAClipIntoTheFilesItAsksFor() throws Exception {
        File clip = makeClip();
        File video = new File(tmp.getRoot(), "0.m4v");
        File audio = new File(tmp.getRoot(), "0.m4a");
        FFmpegHelper helper = FFmpegHelper.getInstance();

        FFmpegHelper.TranscodeResult result = helper.runCommands(
                helper.buildSplitCommands(clip.getPath(), video.getPath(), audio.getPath()));

        // On failure the assertion message shows the result's error.
        assertTrue(String.valueOf(result.error), result.success);
        assertTrue(video.length() > 0);
        assertTrue(audio.length() > 0);
    }

    @Test
    public void aFailedRunIsReportedWithItsLog() throws Exception {
        File out = new File(tmp.getRoot(), "out.m4a");
        FFmpegHelper helper = FFmpegHelper.getInstance();

        FFmpegHelper.TranscodeResult result = helper.runCommands(
                helper.buildAudioExtractCommand(new File(tmp.getRoot(), "missing.mp4").getPath(), out.getPath()));

        assertFalse(result.success);
        assertTrue(result.error.getMessage(), result.error.getMessage().contains("missing.mp4"));
        // A failed run must not leave a partial output file behind.
        assertFalse(out.exists());
    }
}
