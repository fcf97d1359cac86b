package com.calvanix.photoeditor.testing;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's audio with a device's answer: its minimum buffer size (22050 bytes for 44.1 kHz
 * stereo 16-bit) is no whole number of 4-byte frames, so AudioRecord's constructor refuses it. A
 * device answers 3584 bytes, 896 frames. The host is mended here; the app stays as it is.
 */
@Implements(AudioRecord.class)
public class DeviceAudioRecord {
    @Implementation
    protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
        return 3584;
    }
}
