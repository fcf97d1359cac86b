/*
 * Checks the duration string FFmpegHelper puts after -t in the last of its watermark-with-audio
 * commands, with the video and audio durations supplied through ShadowMediaMetadataRetriever.
 */
package com.calvanix.photoeditor.edit;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.calvanix.photoeditor.model.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FFmpegCommandTest {

    /** The -t of an export with music is the video's length in hours, minutes and seconds. */
    @Test
    public void exportLengthCarriesMinutesAndHours() throws Exception {
        // Milliseconds in, text out: 3725050 ms is 3725.050 s, that is 1 hour (3600 s) plus
        // 125.050 s, which is 2 minutes and 5.050 s, so 01:02:05.050.
        String[][] cases = {{"75000", "00:01:15.000"}, {"3725050", "01:02:05.050"}, {"9800", "00:00:09.800"}};
        for (String[] c : cases) {
            MediaInfo video = new MediaInfo();
            // A separate path per case keeps each case's duration from overwriting another's in
            // the shadow's metadata.
            video.path = "/sdcard/v" + c[0] + ".mp4";
            video.mediaSource = 2;
            ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, c[0]);
            ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.m4a", MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            String[] commands = FFmpegHelper.getInstance().buildWatermarkWithAudioCommands(video, "/sdcard/a.m4a",
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 0, new Pair<>(64, 48), "/sdcard/out.mp4");
            // The spaces on both sides make the match cover the whole value, so the duration
            // cannot pass as part of a longer token.
            assertTrue(Arrays.toString(commands), commands[commands.length - 1].contains(" -t " + c[1] + " "));
        }
    }
}
