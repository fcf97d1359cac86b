/*
 * Tests EditActivity as the gallery and the beautify picker open it: photos and videos are stored
 * through the GalleryManager singleton, the gallery's list is set there, and the editor is built
 * from the intent that EditActivity.start or the picker activity fires. Each test then taps views,
 * confirms dialogs through the latest AlertDialog, and polls until the gallery's latest path
 * changes, reading saved photos back as bitmaps and saved videos through the ffmpeg binary on the
 * test machine's path. The screen object is reached by reflection to push a music pick.
 */
package com.calvanix.photoeditor.edit.activity;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.MvpActivity;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.edit.EditGifActivityTest;
import com.calvanix.photoeditor.edit.cache.EditCache;
import com.calvanix.photoeditor.edit.music.MusicTrack;
import com.calvanix.photoeditor.gallery.GalleryManager;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The album editor as the gallery starts it: the gallery's list in GalleryManager, the tapped item's extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        // Reset before each test so state that ClickGuard kept from an earlier test's clicks does
        // not carry over.
        ClickGuard.reset();
    }

    /** A solid red photo stored in the gallery, as the camera's auto-save leaves one. */
    static MediaInfo storedPhoto(int width, int height) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The bitmap is written to a file named with that prefix; the returned path is what the
        // gallery and later checks use.
        String path = FileUtils.saveBitmapWithPrefix(bitmap, "calvanix_single_");
        MediaInfo info = GalleryManager.getInstance().createMediaInfo(RuntimeEnvironment.getApplication(), path, MediaInfo.TYPE_PHOTO);
        GalleryManager.getInstance().saveMedia(info, null);
        // Blocks until the gallery reports this path as its latest, so the next stored photo or
        // the editor sees it.
        await(() -> path.equals(GalleryManager.getInstance().getLatestMediaPath()));
        return info;
    }

    /** What the gallery does on a tap: its list in GalleryManager, then EditActivity.start. */
    static ActivityController<EditActivity> openFromGallery(int position, MediaInfo... infos) throws InterruptedException {
        // Only path and type pass into the gallery's list; the editor gets the rest from the
        // MediaInfo given to start.
        List<MediaItem> items = new ArrayList<>();
        for (MediaInfo info : infos) {
            items.add(new MediaItem(info.path, info.type));
        }
        GalleryManager.getInstance().setItems(items);
        // A plain activity stands in for the gallery so EditActivity.start has a context; the
        // intent it fires is captured instead of launched.
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // infos[position] must be the item at position in the list just set, as the gallery would
        // pass it.
        EditActivity.start(gallery, infos[position], position, "gallery");
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        idle(500);
        return controller;
    }

    static void tap(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the view's resource name if the view is hidden, rather than clicking a view
        // the user could not reach.
        assertTrue(activity.getResources().getResourceEntryName(id) + " shown", view.isShown());
        view.performClick();
        idle(500);
    }

    static boolean isRed(int pixel) {
        // Loose thresholds leave room for JPEG compression drifting pure red.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    /** The placeholder watermark is a light bar: light pixels in the bottom right quarter of a red photo. */
    static boolean hasWatermark(Bitmap out) {
        int light = 0;
        // Samples every second row and column in the bottom quarter and right half; for 360 by 480
        // that is rows 360 to 478 and columns 180 to 358, 60 by 90 = 5400 samples, and more than
        // 20 light ones pass.
        for (int y = out.getHeight() * 3 / 4; y < out.getHeight(); y += 2) {
            for (int x = out.getWidth() / 2; x < out.getWidth(); x += 2) {
                // Green is near 0 in the red photo, so a green above 120 marks a light pixel.
                light += Color.green(out.getPixel(x, y)) > 120 ? 1 : 0;
            }
        }
        return light > 20;
    }

    @Test
    public void photoOpenedFromTheGalleryAndSavedLandsInTheGalleryWithItsWatermark() throws Exception {
        MediaInfo photo = storedPhoto(360, 480);
        try (ActivityController<EditActivity> controller = openFromGallery(0, photo)) {
            EditActivity activity = controller.get();
            ViewGroup pager = activity.findViewById(R.id.viewPager);
            // The lambda yields true once the first page's ImageView has a drawable and null
            // before, so assertNotNull fails if it never does.
            assertNotNull("photo shown", await(() -> pager.getChildCount() > 0
                    && ((ImageView) pager.getChildAt(0)).getDrawable() != null ? true : null));

            tap(activity, R.id.item_text); // a tool opens: edit mode
            activity.onBackPressed(); // back closes the tool; save is shown
            idle(1000);
            tap(activity, R.id.tv_save);
            // Null while the latest path is still the original photo; the first other path is the
            // saved copy, so a save that overwrote the original would never be seen.
            String saved = await(() -> {
                String latest = GalleryManager.getInstance().getLatestMediaPath();
                return photo.path.equals(latest) ? null : latest;
            });
            assertNotNull("saved to the gallery", saved);
            // The gallery's stored record must mark the copy as watermarked.
            MediaInfo stored = GalleryManager.getInstance().getMediaInfo(activity, saved, MediaInfo.TYPE_PHOTO);
            assertTrue(stored.hasWaterMark);

            Bitmap out = BitmapFactory.decodeFile(saved);
            // A point a tenth in from the top left lies away from the watermark, so it must still
            // be the photo's red.
            assertTrue("the photo", isRed(out.getPixel(out.getWidth() / 10, out.getHeight() / 10)));
            assertTrue("the watermark at the bottom right", hasWatermark(out));
        }
    }

    @Test
    public void opensAtTheTappedItemAndDeleteAsksThenRemovesItTheLastDeleteLeaves() throws Exception {
        MediaInfo first = storedPhoto(90, 120);
        MediaInfo second = storedPhoto(120, 90);
        try (ActivityController<EditActivity> controller = openFromGallery(1, first, second)) {
            EditActivity activity = controller.get();
            android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
            // The pager opens at the tapped position, 1, not at the first item.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(second.path, await(() -> screen(activity).media != null ? screen(activity).media.path : null));
            tap(activity, R.id.iv_delete);
            // Still on disk: the delete tap only opens the confirm dialog.
            assertTrue("asked first", new File(second.path).exists());
            confirm();
            assertNotNull("gone from disk", await(() -> new File(second.path).exists() ? null : true));
            // Waits until the adapter holds one page; the next line fails if the wait ended by
            // timing out.
            await(() -> pager.getAdapter().getCount() == 1);
            assertEquals(1, pager.getAdapter().getCount());
            // The deleted path is gone from the gallery's records too.
            assertEquals(null, GalleryManager.getInstance().getMediaInfo(activity, second.path, MediaInfo.TYPE_PHOTO));
            assertEquals("the other item shown", first.path, await(() -> screen(activity).media != null ? screen(activity).media.path : null));
            // One item is left, so the editor stays open.
            assertTrue(!activity.isFinishing());

            tap(activity, R.id.iv_delete);
            confirm();
            // Deleting the last item finishes the activity and removes that file.
            assertNotNull("the last delete leaves", await(() -> activity.isFinishing() ? true : null));
            assertTrue(!new File(first.path).exists());
        }
    }

    @Test
    public void deletingBesideAVideoWhoseFileIsGoneLeavesOnlyThatPage() throws Exception {
        MediaInfo photo = storedPhoto(90, 120);
        MediaInfo video = new MediaInfo(); // its file was deleted by another app
        video.type = MediaInfo.TYPE_VIDEO;
        // A path beside the photo that is never created.
        video.path = new File(new File(photo.path).getParentFile(), "gone.mp4").getPath();
        try (ActivityController<EditActivity> controller = openFromGallery(0, photo, video)) {
            EditActivity activity = controller.get();
            android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
            tap(activity, R.id.iv_delete);
            confirm();
            // After the photo's delete, one page is left in the pager: the missing video's.
            assertTrue("the photo's page is gone", await(() -> pager.getChildCount() == 1));
        }
    }

    @Test
    public void shareOffersTheShownPhotoThroughThePopup() throws Exception {
        // Storage and FileProvider roots are set before the photo is written, so the shared URI
        // can be built for its path.
        EditGifActivityTest.shareRoots();
        MediaInfo photo = storedPhoto(90, 120);
        try (ActivityController<EditActivity> controller = openFromGallery(0, photo)) {
            EditActivity activity = controller.get();
            // Waits until the screen holds the shown media, so the share has a file to offer.
            await(() -> screen(activity).media != null ? true : null);
            tap(activity, R.id.iv_share);
            ViewGroup popup = EditGifActivityTest.find((ViewGroup) activity.getWindow().getDecorView());
            assertNotNull("share popup", popup);
            popup.getChildAt(popup.getChildCount() - 1).performClick(); // "More": the system's chooser
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // A photo is sent as image/jpeg, where the GIF editor sends image/gif.
            assertEquals("image/jpeg", send.getType());
            android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertTrue(uri.getPath().endsWith(new File(photo.path).getName()));
        }
    }

    @Test
    public void beautifyPickIsTheEditorsOnlyPageAndASaveReturnsToThePicker() throws Exception {
        MediaInfo album = storedPhoto(120, 90);
        MediaInfo picked = storedPhoto(90, 120);
        // The gallery's last list holds both photos, so the single page checked below shows the
        // editor ignores that list for a beautify pick.
        GalleryManager.getInstance().setItems(new ArrayList<>(java.util.Arrays.asList(
                new MediaItem(album.path, 1), new MediaItem(picked.path, 1)))); // the gallery's last list
        ActivityController<com.calvanix.photoeditor.gallery.BeautityGalleryActivity> store =
                Robolectric.buildActivity(com.calvanix.photoeditor.gallery.BeautityGalleryActivity.class).setup();
        // Setting up the picker activity fires its pick intent; receiveResult then answers it with
        // the picked path as if the user chose it.
        Intent picker = shadowOf(store.get()).getNextStartedActivity();
        shadowOf(store.get()).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", picked.path).putExtra("type", 1));
        // The picker's answer makes it start the editor; that intent opens the editor under test.
        Intent edit = shadowOf(store.get()).getNextStartedActivity();
        try (ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, edit).setup()) {
            EditActivity activity = controller.get();
            android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
            assertEquals("only the pick", 1, pager.getAdapter().getCount());
            assertEquals(picked.path, await(() -> screen(activity).media != null ? screen(activity).media.path : null));

            tap(activity, R.id.item_text);
            activity.onBackPressed();
            idle(1000);
            tap(activity, R.id.tv_save);
            assertNotNull("back to the picker once saved", await(() -> activity.isFinishing() ? true : null));
            // The editor hands RESULT_OK back to the picker before finishing.
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }

    static void confirm() {
        // The last dialog shown is taken to be the delete confirmation; a dialog of another class
        // would fail the cast.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /** Runs ffmpeg with the arguments; its output. */
    static String ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-hide_banner");
        command.addAll(java.util.Arrays.asList(args));
        // ffmpeg prints stream info and filter results to stderr, so merging it into stdout lets
        // callers search that text.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @Test
    public void cameraVideoSavedWithAShorterTrackIsAFileFFmpegMadeWithTheMusicAtTheClipsLength() throws Exception {
        File clip = new File(FileUtils.getVideoDir(), "calvanix_clip.mp4");
        // A two-second 64 by 48 clip with a silent track, so any sound in the export must come
        // from the music.
        ffmpeg("-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=d=2:s=64x48:r=10", "-f", "lavfi", "-i",
                "anullsrc=d=2", "-shortest", "-c:v", "mpeg4", "-c:a", "aac", clip.getPath());
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.mp3");
        // A half-second tone, shorter than the clip, so the export must repeat it to fill two
        // seconds.
        ffmpeg("-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=0.5", song.getPath());
        // Robolectric reads no media: the decoder's answers for the clip
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // createMediaInfo reads the width, height and duration given to the shadow above.
        MediaInfo video = GalleryManager.getInstance().createMediaInfo(RuntimeEnvironment.getApplication(), clip.getPath(), MediaInfo.TYPE_VIDEO);
        video.mediaSource = 2; // a camera video: the editor offers music
        GalleryManager.getInstance().saveMedia(video, null);
        await(() -> clip.getPath().equals(GalleryManager.getInstance().getLatestMediaPath()));

        try (ActivityController<EditActivity> controller = openFromGallery(0, video)) {
            EditActivity activity = controller.get();
            tap(activity, R.id.item_music);
            // Tapping music must split the clip into the cache's media files; the test waits until
            // EditCache has them.
            assertNotNull("split for editing", await(() -> EditCache.getInstance().getMediaFiles(clip.getPath())));
            MusicTrack track = new MusicTrack();
            track.name = "tone";
            track.localPath = song.getPath();
            // Pushes the pick straight into the screen's musicApply stream, as the music panel
            // would, bypassing the panel's list.
            screen(activity).musicApply.onNext(new android.util.Pair<>(track, 1)); // the music panel's pick
            idle(1000);
            tap(activity, R.id.tv_save);
            String saved = await(() -> {
                String latest = GalleryManager.getInstance().getLatestMediaPath();
                return clip.getPath().equals(latest) ? null : latest;
            });
            assertNotNull("saved to the gallery", saved);
            // volumedetect with the null muxer decodes the audio and prints its mean volume along
            // with the stream types and duration.
            String probe = ffmpeg("-i", saved, "-af", "volumedetect", "-f", "null", "-");
            assertTrue(probe, probe.contains("Video: mpeg4") && probe.contains("Audio: aac"));
            // A mean of -91 is taken as the clip's silent track; any other mean shows the tone was
            // mixed in.
            assertTrue("the music, not the clip's silence: " + probe, !probe.contains("mean_volume: -91"));
            // Reads the seconds of a duration under a minute; a longer file fails the find.
            java.util.regex.Matcher length = java.util.regex.Pattern.compile("Duration: 00:00:([\\d.]+)").matcher(probe);
            assertTrue(probe, length.find());
            assertEquals("the clip's length, the track looped", 2.0, Double.parseDouble(length.group(1)), 0.1);
        }
    }

    @Test
    public void videoWhoseExportFailsIsReportedAsFailedAndNotSaved() throws Exception {
        File clip = new File(FileUtils.getVideoDir(), "calvanix_broken.mp4");
        // Four bytes are no video, so the export with music fails.
        java.nio.file.Files.write(clip.toPath(), new byte[]{1, 2, 3, 4});
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone2.mp3");
        ffmpeg("-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=1", song.getPath());
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The duration is given for the file EditCache.extractAudioFile names for the song, so its
        // audio length is known without decoding.
        ShadowMediaMetadataRetriever.addMetadata(EditCache.getInstance().extractAudioFile(song.getPath()).getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MediaInfo video = GalleryManager.getInstance().createMediaInfo(RuntimeEnvironment.getApplication(), clip.getPath(), MediaInfo.TYPE_VIDEO);
        video.mediaSource = 2;
        video.width = 64;
        video.height = 48;
        GalleryManager.getInstance().saveMedia(video, null);
        await(() -> clip.getPath().equals(GalleryManager.getInstance().getLatestMediaPath()));

        try (ActivityController<EditActivity> controller = openFromGallery(0, video)) {
            EditActivity activity = controller.get();
            tap(activity, R.id.item_music);
            MusicTrack track = new MusicTrack();
            track.localPath = song.getPath();
            screen(activity).musicApply.onNext(new android.util.Pair<>(track, 1));
            idle(1000);
            tap(activity, R.id.tv_save);
            String failed = activity.getString(R.string.edit_video_failed);
            // Waits until the latest toast is the failed-edit message.
            assertNotNull("reported", await(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) ? true : null));
            // The gallery's latest entry is still the broken clip, so nothing was stored.
            assertEquals("not saved", clip.getPath(), GalleryManager.getInstance().getLatestMediaPath());
            // Files whose names start with calvanix_2 count as leftovers; the test's own clips,
            // calvanix_clip and calvanix_broken, never match.
            File[] left = FileUtils.getVideoDir().listFiles((dir, name) -> name.startsWith("calvanix_2"));
            assertEquals("nothing left behind", 0, left.length);
        }
    }

    static BaseEditScreen screen(MvpActivity<?, ?> activity) {
        try {
            // The screen field is declared on MvpActivity, so it is looked up there with
            // getDeclaredField and opened with setAccessible.
            Field field = MvpActivity.class.getDeclaredField("screen");
            field.setAccessible(true);
            return (BaseEditScreen) field.get(activity);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the calling test fails instead of
            // having to declare a checked exception.
            throw new AssertionError(e);
        }
    }
}
