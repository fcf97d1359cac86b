/*
 * Checks the camera screen's effects under Robolectric. Cloud stickers must be downloaded,
 * verified and applied, and filter and beauty choices must reach the renderer's EffectSession and
 * AppSettings. Stickers and filters handed back by the effect store through a new Intent must be
 * applied, and the cross-promotion popup must keep its daily limit. grant resets static state that
 * earlier tests in the same JVM leave behind, then grants permissions. Each test calls launch
 * itself, which starts MainActivity and reports a 64x112 preview to the fragment's listener. State
 * is read by reflection with CameraCaptureTest's helpers.
 */
package com.calvanix.photoeditor.camera;

import static com.calvanix.photoeditor.testing.BackendStandIn.await;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.get;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.shootCallback;
import static com.calvanix.photoeditor.testing.BackendStandIn.idle;
import static com.calvanix.photoeditor.camera.CameraCaptureTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvanix.photoeditor.crosspromotion.CrossPromotionManager;
import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.effect.EffectSession;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.common.FilterIntentService;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.common.service.ServiceLocator;
import com.calvanix.photoeditor.common.service.api.StickerListService;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.model.EffectItem;
import com.calvanix.photoeditor.model.FilterItem;
import com.calvanix.photoeditor.model.MediaInfo;
import com.calvanix.photoeditor.model.StickerItem;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.view.AutoHorizontalCenterRecycleView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/** Stickers, filters, beauty, the effect store's hand-over and the cross-promotion popup on the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraEffectsTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NewUICameraFragment camera;

    @Before
    public void grant() throws Exception {
        ClickGuard.reset();
        CrossPromotionManager.getInstance().setShowing(false); // a popup an earlier test left up
        // filters unpacked by an earlier test of this JVM count as not loaded yet
        CameraSettings.instance.setFiltersReady(false);
        // Emptied with the ready flag so the filter info is built again from this test's unpacked
        // packages.
        FileUtils.effectInfoMap.clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        // Null when a test fails before calling launch, since each test launches on its own.
        if (controller != null) {
            controller.close();
        }
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Found by tag through await, as in CameraCaptureTest.
        camera = await(() -> (NewUICameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment"));
        idle(1000);
        // the camera's preview starts, as the renderer reports it on a device
        ((CameraPreviewRenderer.RendererListener) get(camera, "mRendererListener")).onPreviewSizeChanged(64, 112);
    }

    private EffectSession rendererEffect() throws Exception {
        // The EffectSession the renderer draws with; the tests read its sticker, effectInfo and
        // colorAdjust.
        return (EffectSession) get(get(camera, "cameraController"), "effect");
    }

    /** Runs the FilterIntentService the camera started, as the system would. */
    private void runFilterService() {
        Intent intent;
        // Walks the started-service queue and runs the first FilterIntentService intent through
        // create, handleIntent and destroy on this thread. Other services ahead of it are taken
        // off the queue and not run. The test fails if no such intent was queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (FilterIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(FilterIntentService.class, intent).create().handleIntent().destroy();
                idle(500);
                return;
            }
        }
        throw new AssertionError("FilterIntentService not started");
    }

    private static void tap(View view) {
        view.performClick();
        // Each click is followed by 1.5 s of idling before the next assertion.
        idle(1500);
    }

    @Test
    public void cloudStickerIsDownloadedAppliedAndRememberedAfterAShot() throws Exception {
        launch();
        idle(3000); // the sticker panel opens by itself
        StickerAdapter adapter = (StickerAdapter) get(camera, "stickerAdapter");
        assertTrue("cloud list loaded", await(() -> names(adapter.getStickers()).contains("cat_ears")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_mask_panel).getVisibility());

        // a swipe on the sticker row settles on the sticker nearest the centre: the only one
        AutoHorizontalCenterRecycleView list = activity.findViewById(R.id.rv_mask);
        // The index is found by name, so the same Sticker object can be read from the adapter's
        // list after scrolling.
        int position = names(adapter.getStickers()).indexOf("cat_ears");
        list.scrollToCenter();
        idle(500);
        Sticker sticker = adapter.getStickers().get(position);
        // isDownloaded(true) is polled until the download has finished.
        assertTrue("downloaded", await(() -> sticker.isDownloaded(true)));
        assertTrue("unpacked", new File(sticker.getSuitableLocalDir()).list().length > 0);
        assertEquals("applied through the renderer", "cat_ears", await(() -> appliedSticker()));

        // the panel's sticker row lies over the shutter: the tap lands on the centred sticker
        touch(activity.findViewById(R.id.recordButton));
        // The tap asks for a shot; this hands it a zero frame at the 64x112 preview size reported
        // in launch.
        shootCallback(camera).onShootFrame(ByteBuffer.allocate(64 * 112 * 4), 64, 112);
        idle(500);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("the shot carries the sticker", "cat_ears", ((MediaInfo) editor.getSerializableExtra("media_info")).stickerName);
        // The used-sticker list is read from the ServiceLocator's StickerListService.
        StickerListService used = (StickerListService) ServiceLocator.getInstance().getService(StickerListService.class);
        assertTrue("remembered as used", names(used.getStickers()).contains("cat_ears"));
    }

    @Test
    public void stickerWhoseDownloadFailsItsCheckIsNeitherUnpackedNorApplied() throws Exception {
        launch();
        idle(3000);
        StickerAdapter adapter = (StickerAdapter) get(camera, "stickerAdapter");
        assertTrue(await(() -> names(adapter.getStickers()).contains("cat_ears")));
        Sticker sticker = adapter.getStickers().get(names(adapter.getStickers()).indexOf("cat_ears"));
        sticker.cloudFile.md5 = "0123456789abcdef0123456789abcdef"; // not the served file's
        FileUtils.deleteFile(new File(sticker.localDir)); // unpacked by an earlier test of this JVM
        // Set back to NOT_DOWNLOADED so centring the sticker starts a fresh download instead of
        // treating it as present.
        sticker.setStatus(Sticker.NOT_DOWNLOADED);

        ((AutoHorizontalCenterRecycleView) activity.findViewById(R.id.rv_mask)).scrollToCenter();
        // Checked straight after scrollToCenter with no idle, so the download must start during
        // the call itself.
        assertTrue("downloading", sticker.isDownloading());
        assertTrue(await(() -> !sticker.isDownloading()));
        idle(500);
        // The failed check must leave the sticker NOT_DOWNLOADED again, with no local directory
        // and an empty sticker name in the renderer.
        assertEquals("back to not downloaded", Sticker.NOT_DOWNLOADED, sticker.getStatus());
        assertTrue("not unpacked", !new File(sticker.localDir).exists());
        assertEquals("nothing applied", "", rendererEffect().sticker.name);
    }

    private static List<String> names(List<Sticker> stickers) {
        List<String> names = new java.util.ArrayList<>();
        for (Sticker s : stickers) {
            names.add(s.name);
        }
        return names;
    }

    @Test
    public void filterListComesFromTheUnpackedPackagesAndBeautyReachesRendererAndSettings() throws Exception {
        launch();
        // The sticker panel is closed first; runFilterService then unpacks the filters and copies
        // the reshape model.
        activity.findViewById(R.id.iv_close_sticker).performClick();
        runFilterService();
        assertTrue("reshape model copied", AppSettings.getInstance().isAssetsReshapeCopyDone());
        assertTrue(new File(FileUtils.getResourceDir("reshape", "FaceReshape_V3"), "reshape.json").exists());

        tap(activity.findViewById(R.id.iv_filter));
        ViewPager pager = activity.findViewById(R.id.filter_pager);
        // FOOD is the first page; position 1 on it is expected to be food_2.
        assertEquals("FOOD", pager.getAdapter().getPageTitle(0));
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        tap(page.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("food_2", rendererEffect().effectInfo.name);
        assertTrue(new File(rendererEffect().effectInfo.path).isDirectory());
        assertEquals("food_2", ((TextView) activity.findViewById(R.id.tv_filter)).getText().toString());

        tap(activity.findViewById(R.id.iv_filter));
        tap(activity.findViewById(R.id.iv_beauty));
        RecyclerView beauty = activity.findViewById(R.id.rv_beauty_classify);
        tap(beauty.findViewHolderForAdapterPosition(2).itemView); // face slim
        View bar = activity.findViewById(R.id.intensity_seek_bar);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at x = width-1, the bar's right end, which the assertions below expect to
        // give 1f.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        idle(500);
        // The value is read at index 2, the same position as the beauty entry tapped above.
        assertEquals("the renderer's reshape values", 1f, rendererEffect().colorAdjust.getValues()[2], 0.01f);
        controller.pause();
        // Read after pause, the point by which the test expects the value to be stored in
        // AppSettings.
        assertEquals("kept in the settings", 1f, AppSettings.getInstance().getUserLikeReshapeFace(), 0.01f);
    }

    @Test
    public void openingThePanelAppliesTheCentredStickerAndTheStoresStickerIsAppliedOnReturn() throws Exception {
        launch();
        StickerAdapter adapter = (StickerAdapter) get(camera, "stickerAdapter");
        assertEquals("the panel opens by itself on the centred sticker", "cat_ears", await(() -> appliedSticker()));
        tap(activity.findViewById(R.id.iv_close_sticker));
        // Closing the panel must leave an empty sticker name, which appliedSticker returns as
        // null.
        assertEquals("closing the panel takes the sticker off", null, appliedSticker());

        // what the store's "Use" hands back for the region's sticker
        EffectItem effect = new EffectItem();
        effect.sticker = new StickerItem();
        effect.sticker.path = "stickers/cat_ears";
        effect.sticker.tag = "hot";
        // The md5 is copied from the listed cat_ears sticker, so the handed-over item matches it.
        effect.sticker.md5 = adapter.getStickers().get(names(adapter.getStickers()).indexOf("cat_ears")).md5;
        Intent fromStore = new Intent(activity, MainActivity.class).putExtra("effect_param", effect)
                .putExtra("navigate_action", 1).putExtra("from", "card");
        // pause, newIntent and resume deliver the Intent to the running activity, as when the
        // store returns to it.
        controller.pause().newIntent(fromStore).resume();
        assertEquals("cat_ears", await(() -> appliedSticker()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_mask_panel).getVisibility());
    }

    /** The sticker the renderer draws; null for none. */
    private String appliedSticker() {
        try {
            // An empty name stands for no sticker, so it is mapped to null; checked exceptions
            // from get are rethrown unchecked so lambdas can call this.
            String name = rendererEffect().sticker.name;
            return name.isEmpty() ? null : name;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void effectStoreHandOverSelectsTheFilter() throws Exception {
        launch();
        // Filters must be unpacked before tree_1 can be found and selected.
        runFilterService();
        EffectItem effect = new EffectItem();
        effect.filter = new FilterItem();
        effect.filter.name = "tree_1";
        effect.filter.scene = "TREE";
        Intent fromStore = new Intent(activity, MainActivity.class).putExtra("effect_param", effect)
                .putExtra("navigate_action", 2).putExtra("from", "card");
        controller.pause().newIntent(fromStore).resume();
        idle(1500);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_filter_panel).getVisibility());
        assertEquals("tree_1", rendererEffect().effectInfo.name);
        ViewPager pager = activity.findViewById(R.id.filter_pager);
        assertEquals("TREE", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void crossPromotionShowsOncePerDayAndItsButtonOpensTheLink() throws Exception {
        launch();
        DialogFragment dialog = await(() -> (DialogFragment) activity.getFragmentManager().findFragmentByTag("CrossPromotion"));
        assertNotNull("popup shown", dialog);
        idle(500);
        TextView ok = dialog.getDialog().findViewById(R.id.btn_update_sure);
        assertEquals("Get it", ok.getText().toString());
        ok.performClick();
        // The "Get it" button must start an ACTION_VIEW Intent whose data is the popup's link.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.partnerapp", link.getDataString());
        dialog.dismiss();
        idle(500);
        // The first activity is fully destroyed so that launch builds a new one for the same day's
        // second try.
        controller.pause().stop().destroy();

        launch();
        // Idles longer than the first launch waited, so a popup would have had time to appear.
        idle(3000);
        assertNull("daily limit of 1 reached", activity.getFragmentManager().findFragmentByTag("CrossPromotion"));
    }
}
