package com.calvanix.photoeditor.setting;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.social.data.AccountManager;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.api.StickerListService;
import com.calvanix.photoeditor.common.service.cloud.CloudFileDao;
import com.calvanix.photoeditor.model.CloudFile;
import com.calvanix.photoeditor.social.SSOActivity;
import com.calvanix.photoeditor.testing.BackendStandIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The settings screen, the feedback screen and the about screen, as the camera's settings button opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        // Turns ButterKnife's debounce back on for taking clicks before each test, since a reset
        // left by an earlier test never runs.
        ClickGuard.reset();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    /** Lets the looper run what is due (a debounced button takes taps again after it). */
    private static void idle() {
        // Runs only what is already due on the main looper; it does not move the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String textOnceIt(TextView view, String expected) throws InterruptedException {
        // await returns null on timeout; returning the real text instead makes a failed assertion
        // show what was displayed.
        String got = await(() -> expected.equals(view.getText().toString()) ? expected : null);
        return got == null ? view.getText().toString() : got;
    }

    @Test
    public void clearingTheCacheEmptiesTheStoresAndTheShownSize() throws Exception {
        // FileUtils keeps the first application it sees, as a process has one; each test has its own
        Field kept = FileUtils.class.getDeclaredField("appContext");
        // Clearing the static field makes FileUtils take this test's application next time, so
        // cache paths point at this test's directories.
        kept.setAccessible(true);
        kept.set(null, null);
        CloudFileDao cloud = ServiceLocator.getInstance().get(CloudFileDao.class);
        CloudFile file = new CloudFile();
        file.path = "stickers/cat_ears/cat_ears.zip";
        // A record of one downloaded sticker archive, which the clear is expected to remove.
        cloud.updateFiles(Collections.singletonList(file));
        StickerListService used = ServiceLocator.getInstance().get(StickerListService.class);
        // A used-sticker entry, which the clear is also expected to remove.
        used.addSticker(new Sticker("cat_ears"));
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp/big.bin");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(cached, "rw")) {
            // 3 × 1024 × 1024 = 3,145,728 bytes, so the measured size is expected to start with
            // "3.".
            out.setLength(3 * 1024 * 1024);
        }

        SimpleSettingsActivity activity = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tv_cache_size);
        // The size is measured in the background; once the text starts with "3." the check returns
        // "", which is not null, and on failure the message shows the text.
        assertNotNull("size measured: " + size.getText(), await(() -> size.getText().toString().startsWith("3.") ? "" : null));

        activity.findViewById(R.id.setting_clear_cache).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog starts the clear, which finishes asynchronously.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the shown size to drop; if it never does, the assertion reports the last text.
        assertEquals("0.0MB", textOnceIt(size, "0.0MB"));
        assertFalse(cached.exists());
        assertTrue(cloud.getCloudFiles().isEmpty());
        assertTrue(used.getStickers().isEmpty());
    }

    @Test
    public void rowsOpenSignInTheFacebookPageAndTheAboutScreen() throws Exception {
        AccountManager.getInstance().invalidateSession(); // logged out, whatever an earlier test left
        SimpleSettingsActivity activity = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
        activity.findViewById(R.id.rl_user_info).performClick();
        // With no session, the user row opens sign-in.
        assertEquals(SSOActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The rows are debounced, so running the due re-enable lets the next tap count.
        idle();
        activity.findViewById(R.id.setting_follow_us).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The follow row opens this page URL in a VIEW intent.
        assertEquals("https://www.facebook.com/ExamplePhotoPage", page.getDataString());
        idle();
        activity.findViewById(R.id.setting_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();

        // The about screen is built from the intent that the about row started.
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) aboutScreen.findViewById(R.id.settings_about_version)).getText().toString());
    }

    private File photo(String name, int width, int height) throws Exception {
        // TemporaryFolder deletes the file when the test ends.
        File photo = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The feedback the stand-in has received. */
    private static JsonArray received() throws Exception {
        Request request = new Request.Builder().url(BACKEND.url() + "/content.example/eyeu/feedback/").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // try-with-resources closes the response and its body.
            return new JsonParser().parse(response.body().string()).getAsJsonObject().getAsJsonArray("data");
        }
    }

    /** Picks the image as the gallery answers the add button's request. */
    private static void pick(ActivityController<SettingHelpActivity> controller, File image) {
        SettingHelpActivity activity = controller.get();
        activity.findViewById(R.id.setting_help_add).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The add button is expected to ask for an image from external media.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // Answers that request with a file Uri for the image.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void feedbackWithTwoImagesIsSentWithBothUploadedUrlsThenCloses() throws Exception {
        // Counting first lets the test find its own entry at index before, whatever earlier tests
        // sent.
        int before = received().size();
        ActivityController<SettingHelpActivity> controller = Robolectric.buildActivity(SettingHelpActivity.class).setup();
        SettingHelpActivity activity = controller.get();
        // the first takes longer to shrink and upload than the last
        pick(controller, photo("one.png", 2400, 1800));
        pick(controller, photo("two.png", 40, 30));
        ((EditText) activity.findViewById(R.id.setting_help_feedback)).setText("The filter panel is slow");
        ((EditText) activity.findViewById(R.id.setting_help_email)).setText("me@example.com");
        // Submit uploads the picked images and then sends the feedback with their URLs.
        activity.findViewById(R.id.setting_help_submit).performClick();

        assertNotNull("closed once sent", await(() -> activity.isFinishing() ? "" : null));
        // The entry at index before is this test's submission.
        JsonObject sent = received().get(before).getAsJsonObject();
        assertEquals("The filter panel is slow", sent.get("description").getAsString());
        assertEquals("me@example.com", sent.get("email").getAsString());
        JsonArray images = sent.getAsJsonArray("image_list");
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(images.get(i).getAsString(), images.get(i).getAsString().startsWith(BACKEND.url() + "/images.example/"));
        }
    }

    @Test
    public void emptyFeedbackCannotBeSentAndABlankOneIsRefusedWithItsMessage() throws Exception {
        int before = received().size();
        SettingHelpActivity activity = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        TextView submit = activity.findViewById(R.id.setting_help_submit);
        EditText text = activity.findViewById(R.id.setting_help_feedback);
        // Submit starts disabled and then follows whether the text is empty.
        assertFalse(submit.isEnabled());
        text.setText("x");
        assertTrue(submit.isEnabled());
        text.setText("");
        assertFalse("empty text: no submit", submit.isEnabled());

        // Spaces make the text non-empty, so the button is enabled, but the tap is still refused.
        text.setText("   ");
        submit.performClick();
        // The toast may appear only after looper work, so the test waits for it.
        String message = await(ShadowToast::getTextOfLatestToast);
        assertEquals("Please describe the problem", message);
        assertFalse("stays open to correct it", activity.isFinishing());
        assertEquals(before, received().size());
    }
}
