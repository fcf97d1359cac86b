/*
 * Builds ffmpeg command-line strings for watermarking, looping audio, extracting, splitting and
 * muxing media, then runs them in sequence through LoadJNI while holding a partial wake lock. A
 * single lazily created instance sets up the working folder and the DCIM output folder. Build
 * methods that need a watermark image or looped audio write it to a fixed file in the output
 * folder and record its path in an instance field. runCommands deletes those recorded files once
 * the commands finish or fail, so a build call must come before its matching runCommands call, and
 * its files are gone afterward. Each command array runs in array order.
 */
package com.calvanix.photoeditor.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.common.utility.g;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.loader.LoadJNI;
import com.calvanix.photoeditor.common.main.EyeUApplication;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

public class FFmpegHelper {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile FFmpegHelper instance;
    /**
     * Created on the first runCommands and reused for every later run.
     */
    private static LoadJNI loader = null;
    private static String filesPath = null; // 应用内部根目录
    /**
     * Set by createOutputDir and ends with a slash, so file names such as watermark.png are
     * appended directly.
     */
    private static String dcimOutputDir = null;
    /**
     * Read by runCommands after a run without exceptions; its derived value decides whether the
     * run still counts as a success.
     */
    private static String logFilePath = null;
    private static String ffmpegDir = null;

    private static final String baseCommand = "ffmpeg -y -i %s -strict -2 -an -r " + VideoConfig.frameRate + " ";
    private String tempPath = null;
    /**
     * Set by clearTempAudioFile and clearWatermarkFile; runCommands deletes whatever these point
     * to, so they hold the files of the most recent build call.
     */
    private String tempAudioPath = null;
    private String watermarkPath = null;

    /**
     * Reads the app's files dir, so EyeUApplication must already be set up; fills the static paths
     * and creates both folders before any command is built.
     */
    private FFmpegHelper() {
        filesPath = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/"; // 应用内部根目录
        logFilePath = filesPath + "vk.log";
        createOutputDir();
        createFFmpegDir();
    }

    /**
     * Points dcimOutputDir at DCIM/EyeU/ on shared storage and creates the folder when it is
     * missing; the watermark and looped-audio files are written there.
     */
    private void createOutputDir() {
        dcimOutputDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/EyeU/";
        File ffmpegDir = new File(dcimOutputDir);
        if (!ffmpegDir.exists()) {
            ffmpegDir.mkdirs();
        }
    }

    /**
     * The local File shadows the static String field; this.ffmpegDir still reads the static path
     * assigned just above.
     */
    private void createFFmpegDir() {
        ffmpegDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/FFmpeg";

        File ffmpegDir = new File(this.ffmpegDir);
        if (!ffmpegDir.exists()) {
            ffmpegDir.mkdirs();
        }
    }

    /**
     * Fixes the path to watermark.png in the output folder, removes any old copy, and records the
     * path so runCommands can delete the new file later.
     */
    public String clearWatermarkFile() {
        watermarkPath = dcimOutputDir + "watermark.png";
        File watermark = new File(watermarkPath);
        if (watermark.exists()) {
            watermark.delete();
        }
        return watermarkPath;
    }

    /**
     * Same as clearWatermarkFile, but for tempAudio.mp3; the returned path is where the concat
     * command writes the looped audio.
     */
    public String clearTempAudioFile() {
        tempAudioPath = dcimOutputDir + "tempAudio.mp3";
        File watermark = new File(tempAudioPath);
        if (watermark.exists()) {
            watermark.delete();
        }
        return tempAudioPath;
    }

    /**
     * Saves the bitmap as a PNG, then returns one command that overlays it on the input with its
     * top-left corner at (left, top), scales the result to canvasSize and encodes it as mpeg4 at
     * 4800k; a canvasSize of (720, 1280) gives "-s 720x1280".
     */
    public synchronized String[] buildWatermarkCommands(String inputPath, Bitmap watermark, int left, int top,
                                                        Pair<Integer, Integer> canvasSize, String outputPath) {
        // 把Watermark暂存下来给ffmpeg用来加到输入文件上
        String watermarkFile = clearWatermarkFile();
        saveBitmapAsPng(watermark, watermarkFile);

        String size = String.valueOf(canvasSize.first) + "x" + String.valueOf(canvasSize.second);
        String finalCommand = new Formatter().format("ffmpeg -i %s -strict -2 -vf movie=%s[watermark];[in][watermark]overlay=%d:%d -s %s -b:v 4800k -vcodec mpeg4 %s",
                inputPath, watermarkFile, left, top, size, outputPath).toString();
        String[] commands = new String[1];
        commands[0] = finalCommand;

        return commands;
    }

    /**
     * Takes the video from videoInfo.path and the audio from inputPath, adds the watermark, and
     * cuts the output to the video's duration with -t. If either duration can't be read,
     * Long.valueOf throws NumberFormatException out of this method.
     */
    public synchronized String[] buildWatermarkWithAudioCommands(MediaInfo videoInfo, String inputPath, Bitmap watermark,
                                                                 int left, int top, Pair<Integer, Integer> canvasSize, String outputPath) throws IOException {

        String videoInputPath = videoInfo.path;

        // 把Watermark暂存下来给ffmpeg用来加到输入文件上
        String watermarkFile = clearWatermarkFile();
        saveBitmapAsPng(watermark, watermarkFile);

        String newAudioPath = inputPath;
        String[] commands;

        String size = String.valueOf(canvasSize.first) + "x" + String.valueOf(canvasSize.second);

        MediaMetadataRetriever imageMetaRetriever = new MediaMetadataRetriever();
        MediaMetadataRetriever audioMetaRetriever = new MediaMetadataRetriever();
        long videoDurationMills;
        long audioDurationMills;
        try {
            imageMetaRetriever.setDataSource(videoInputPath);
            String videoDuration = imageMetaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            videoDurationMills = Long.valueOf(videoDuration);

            audioMetaRetriever.setDataSource(newAudioPath);
            String audioDuration = audioMetaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            audioDurationMills = Long.valueOf(audioDuration);
        } finally {
            imageMetaRetriever.release();
            audioMetaRetriever.release();
        }
        String time = formatTimestamp(videoDurationMills);
        // Audio is looped only when it is shorter than the video and mediaSource isn't 2;
        // otherwise it is used as is, and -t still trims it.
        if (audioDurationMills < videoDurationMills && videoInfo.mediaSource != 2) {
            // 音频比视频短时，先把音频循环拼接
            int loopIndex = (int) (videoDurationMills / audioDurationMills + 1);
            String audioAfterLoopMixed = clearTempAudioFile();
            String concatCommand = buildConcatCommand(newAudioPath, audioAfterLoopMixed, loopIndex);

            StringBuilder builder = new StringBuilder();
            // atempo=1.0 keeps the speed and only labels the audio [a1] for -map; -map_metadata
            // copies the video stream metadata of input 0.
            builder.append("ffmpeg -i %s -i %s -strict -2 -map_metadata:s:v 0:s:v -filter_complex ");
            builder.append("[1:a]atempo=1.0[a1];movie=%s[watermark];[0:v][watermark]overlay=%d:%d[outv] -map [outv] -map [a1] -s %s -b:v 4800k -vcodec mpeg4 -t %s %s");
            String finalCommand = new Formatter().format(builder.toString(), videoInputPath, audioAfterLoopMixed, watermarkFile,
                    left, top, size, time, outputPath).toString();

            // The concat command must come first because the second command reads its output file.
            commands = new String[2];
            commands[0] = concatCommand;
            commands[1] = finalCommand;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("ffmpeg -i %s -i %s -strict -2 -map_metadata:s:v 0:s:v -filter_complex ");
            builder.append("[1:a]atempo=1.0[a1];movie=%s[watermark];[0:v][watermark]overlay=%d:%d[outv] -map [outv] -map [a1] -s %s -b:v 4800k -vcodec mpeg4 -t %s %s");
            String finalCommand = new Formatter().format(builder.toString(), videoInputPath, newAudioPath, watermarkFile,
                    left, top, size, time, outputPath).toString();

            commands = new String[1];
            commands[0] = finalCommand;
        }

        return commands;
    }


    /**
     * Drops the video (-vn) and encodes the audio as AAC.
     */
    public synchronized String[] buildAudioExtractCommand(String inputPath, String outputPath) {
        String[] cmd = new String[1];
        cmd[0] = new Formatter().format("ffmpeg -i %s -c:a aac -vn -strict -2 %s", inputPath, outputPath).toString();
        return cmd;
    }

    /**
     * Takes the first video stream of the first input and the first audio stream of the second,
     * copied without re-encoding; -shortest ends the output at the shorter of the two.
     */
    public synchronized String[] buildMuxCommand(String first, String second, String outputPath) {
        String[] cmd = new String[1];
        cmd[0] = new Formatter().format("ffmpeg -i %s -i %s -strict -2 -c copy -map 0:v:0 -map 1:a:0 -shortest %s", first, second, outputPath).toString();
        return cmd;
    }

    /**
     * Two stream-copy commands: the first keeps only the video, written to outputVideo, and the
     * second keeps only the audio, written to outputAudio.
     */
    public synchronized String[] buildSplitCommands(String inputPath, String outputVideo, String outputAudio) {
        String audio = new Formatter().format("ffmpeg -i %s -c:v copy -an %s", inputPath, outputVideo).toString();
        String video = new Formatter().format("ffmpeg -i %s -c:a copy -vn %s", inputPath, outputAudio).toString();

        String[] ret = new String[2];
        ret[0] = audio;
        ret[1] = video;

        return ret;
    }

    /**
     * Copies the streams ffmpeg picks by default from both inputs without re-encoding, and ends at
     * the shorter input.
     */
    public synchronized String[] buildCopyMuxCommand(String input1, String input2, String outputPath) {
        String[] ret = new String[1];

        String command = new Formatter().format("ffmpeg -i %s -i %s -c copy -shortest %s", input1, input2, outputPath).toString();
        ret[0] = command;

        return ret;
    }

    /**
     * Overlays the saved watermark on the first input and takes audio from the third input, copied
     * as is; -stream_loop -1 repeats that input without end, so -shortest is what stops the
     * output.
     */
    public synchronized String[] buildOverlayCommand(String first, Bitmap watermark, int left, int top, String second, String output) {
        String watermarkFile = clearWatermarkFile();
        saveBitmapAsPng(watermark, watermarkFile);

        String command = new Formatter().format("ffmpeg -i %s -i %s -filter_complex overlay=%d:%d -stream_loop -1 -i %s -c:a copy -b:v 4800k -vcodec mpeg4 -shortest %s",
                first, watermarkFile, left, top, second, output).toString();
        String[] ret = new String[1];
        ret[0] = command;
        return ret;
    }

    /**
     * With count 3 the filter is "[0:a][0:a][0:a]concat=n=3:v=0:a=1[audio]": the same audio input
     * three times, joined end to end.
     */
    private String buildConcatCommand(String input, String output, int count) {
        StringBuilder audioIdentifier = new StringBuilder();
        for (int i = 0; i < count; i++) {
            audioIdentifier.append("[0:a]");
        }
        String aid = audioIdentifier.toString();
        // [0:a]重复count次后concat拼接, v=0表示视频输出个数为0, a=1表示音频输出个数为1
        String commands = new Formatter().format(
                "ffmpeg -i %s -filter_complex %sconcat=n=%d:v=0:a=1[audio] -map [audio] -q:a 4 %s", input, aid, count, output).toString();
        return commands;
    }

    //**00:00:12.800  时间格式
    private String formatTimestamp(long input) {
        g.b("FFMpegHelper", "input\t" + input);
        // Hours, minutes, seconds and milliseconds: 12800 gives 00:00:12.800, 75000 gives
        // 00:01:15.000.
        long seconds = input / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", seconds / 3600, seconds / 60 % 60, seconds % 60,
                input % 1000);
    }

    /**
     * Synchronized and double-checked; the first call must come after EyeUApplication is ready,
     * because the constructor uses it.
     */
    public static synchronized FFmpegHelper getInstance() {
        if (instance == null) {
            synchronized (FFmpegHelper.class) {
                if (instance == null) {
                    instance = new FFmpegHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Runs each command in array order, and an exception from any command skips the rest. The
     * result is a success only if nothing threw and the log check below passes; otherwise it
     * carries the caught exception or an IllegalArgumentException with the log text.
     */
    public synchronized TranscodeResult runCommands(String[] commands) {
        TranscodeResult transcodeResult = new TranscodeResult();

        boolean ok = false;
        Throwable error = null;

        // A partial wake lock keeps the CPU running while the commands execute; if the power
        // service is unavailable, the commands run without one.
        PowerManager pManager = (PowerManager) EyeUApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (pManager != null) {
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            wakeLock.acquire();
        }

        if (loader == null) {
            loader = new LoadJNI();
        }

        try {
            for (String command : commands) {
                g.b("FFMpegHelper", "command is:\n" + command);
                long start = System.currentTimeMillis();
                String[] args = com.netcompss.ffmpeg4android.a_2.f(command);
                loader.a(args, filesPath, EyeUApplication.getInstance().getApplicationContext());
                g.b("FFMpegHelper", "time:\t" + (System.currentTimeMillis() - start));
            }
            ok = true;

        } catch (CommandValidationException ex) {
            error = ex;
            g.e("FFMpegHelper", Log.getStackTraceString(ex));

        } catch (Throwable ex) {
            ok = false;
            error = ex;
            g.e("FFMpegHelper", Log.getStackTraceString(ex));

        } finally {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                g.c("FFMpegHelper", "release wake lock");
            } else {
                g.c("FFMpegHelper", "wake lock already released");
            }
            // Deleting in finally means the watermark and looped audio files are removed after
            // failed runs too.
            deleteTempFile(watermarkPath);
            deleteTempFile(tempAudioPath);
            deleteTempFile(tempPath);
        }

        if (ok) {
            String logMessage = com.netcompss.ffmpeg4android.a_2.e(logFilePath);
            g.c("FFMpegHelper", logMessage);
            // A run that threw nothing still fails when this value differs from a_2.a, and the
            // text goes into the error message.
            if (!logMessage.equals(com.netcompss.ffmpeg4android.a_2.a)) {
                ok = false;
                error = new IllegalArgumentException("Transcode failed:\n" + logMessage);
            }
        }

        if (ok) {
            transcodeResult.success = true;
        } else {
            transcodeResult.success = false;
            transcodeResult.error = error;
        }

        return transcodeResult;
    }


    /**
     * Null or empty paths and files that are already gone are ignored; the result of delete isn't
     * checked.
     */
    public void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                g.b("FFMpegHelper", "delete temp file:" + path);
                file.delete();
            }
        }
    }

    /**
     * Removes any existing file, compresses the whole bitmap into memory as PNG, then writes it
     * out, closing the stream in finally even if the write throws; an IOException is printed and
     * reported as false.
     */
    private static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
        boolean ok = true;

        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        try {
            f.createNewFile();
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] bitmapdata = bao.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }


    /**
     * success is true only when every command ran without an exception and the log check passed;
     * on success, error stays null.
     */
    public static class TranscodeResult {
        public boolean success;
        public Throwable error;
    }
}
