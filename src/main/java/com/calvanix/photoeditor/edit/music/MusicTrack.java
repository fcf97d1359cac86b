/*
 * Describes one music entry and builds the track lists for the picker. Bundled tracks point at
 * asset mp3 and png files and are ready at once. Cloud tracks start undownloaded and become
 * playable once their file is on disk with a matching MD5, either found already or after a
 * download finishes. Both list builders put a selected 'none' entry at index 0, which the screen
 * uses as its default highlight.
 */
package com.calvanix.photoeditor.edit.music;

import android.content.Context;

import com.bytedance.article.common.utility.Md5Utils;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.download.DownloadManager;
import com.calvanix.photoeditor.model.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicTrack {
    public String name;
    public String localPath;
    public String url;
    public boolean downloaded;
    public boolean selected;
    public String md5;
    /**
     * Either a String path or URL, or an int drawable id for the 'none' entry; the adapter hands
     * whichever it is to ImageLoader.
     */
    public Object icon;
    public boolean fromAssets;

    public MusicTrack(CloudFile cloudFile) {
        // Takes the second segment after splitting on an ASCII or full-width slash, so
        // "music/Pluto" gives "Pluto". A path with no slash throws ArrayIndexOutOfBoundsException.
        name = cloudFile.path.split("/|／")[1];
        md5 = cloudFile.md5;
        url = cloudFile.url;
        selected = false;
        icon = cloudFile.icon;
        downloaded = false;
        fromAssets = false;
    }

    /**
     * Asset paths come from the name: "Pluto" maps to music/Pluto.mp3 and music/Pluto.png under
     * assets.
     */
    public MusicTrack(String name) {
        this.name = name;
        this.icon = "file:///android_asset/music/" + name + ".png";
        this.localPath = "music/" + name + ".mp3";
        this.downloaded = true;
        this.selected = false;
        this.fromAssets = true;
    }

    /**
     * Leaves every field at its default; addNoneTrack fills in the few it needs.
     */
    public MusicTrack() {

    }

    public static List<MusicTrack> loadDefaultTracks(Context ctx) {
        List<MusicTrack> tracks = new ArrayList<>();
        addNoneTrack(ctx, tracks);
        tracks.add(new MusicTrack("Anemone"));
        tracks.add(new MusicTrack("Pluto"));
        tracks.add(new MusicTrack("Sorry"));
        return tracks;
    }

    public static void loadCloudTracks(Context ctx, List<MusicTrack> tracks, List<CloudFile> cloudFiles) {
        for (final CloudFile cloudFile : cloudFiles) {
            // A finished download sets localPath and downloaded on the track object already in the
            // list, so the screen's click handler sees it without a new list.
            final DownloadManager downloadManager = DownloadManager.getInstance();
            final MusicTrack track = new MusicTrack(cloudFile);
            tracks.add(track);
            final String path = FileUtils.getMusicPath(track.name);
            // If getMusicPath gives null, the track stays in the list but is never marked
            // downloaded.
            if (path != null) {
                File f = new File(path);
                if (!f.exists()) {
                    // file not exist, start download
                    downloadManager.download(ctx, FileUtils.getMusicPath(track.name), cloudFile.url, cloudFile.md5,
                            new DownloadManager.DownloadCallback() {
                                @Override
                                public void onSuccess(String localPath) {
                                    track.localPath = localPath;
                                    track.downloaded = true;
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            }
                            , "music");

                } else {
                    String fileMD5 = Md5Utils.getFileMd5(f);
                    // A file whose MD5 differs from the cloud value is deleted and fetched again.
                    // A failed download leaves the track undownloaded.
                    if (!cloudFile.md5.equals(fileMD5)) {
                        // md5 different, need to download
                        f.delete();
                        downloadManager.download(ctx, FileUtils.getMusicPath(track.name), cloudFile.url, cloudFile.md5,
                                new DownloadManager.DownloadCallback() {
                                    @Override
                                    public void onSuccess(String localPath) {
                                        track.localPath = localPath;
                                        track.downloaded = true;
                                    }

                                    @Override
                                    public void onProgress(float progress) {

                                    }

                                    @Override
                                    public void onFailure(Exception e) {

                                    }
                                }
                                , "music");

                    } else {
                        // Only a local file with the expected MD5 is used directly, with no
                        // download.
                        track.localPath = path;
                        track.downloaded = true;
                    }
                }
            }
        }
        // Called last but inserts at index 0, so the 'none' entry comes before every cloud track.
        addNoneTrack(ctx, tracks);
    }

    public static void addNoneTrack(Context ctx, List<MusicTrack> tracks) {
        MusicTrack noneTrack = new MusicTrack();
        noneTrack.name = ctx.getString(R.string.editor_none);
        noneTrack.icon = R.mipmap.ic_none_music;
        // Starts selected to match the screen's initial indexes of 0. It is marked downloaded so a
        // tap passes the download check, and having no localPath, that tap stops playback.
        noneTrack.selected = true;
        noneTrack.downloaded = true;
        tracks.add(0, noneTrack);
    }
}
