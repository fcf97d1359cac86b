/*
 * Prepares camera filter assets in the background. For each scene, a worker thread unpacks the
 * scene's filter archive from assets into its unzip directory, saves the scene icon there, and
 * registers one EffectInfo per unpacked entry in FileUtils.effectInfoMap. Scenes already recorded
 * in the persisted unzipIconScenes set skip unpacking but are still registered on every run. After
 * waiting at most ten seconds for the workers, it unpacks the face reshape model once, and
 * onDestroy then marks filters ready in CameraSettings.
 */
package com.calvanix.photoeditor.common;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.camera.CameraSettings;
import com.calvanix.photoeditor.camera.Scene;
import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FilterIntentService extends IntentService {

    private static final String TAG = FilterIntentService.class.getSimpleName();

    public FilterIntentService() {
        super("FilterIntentService");
    }

    private AppSettings appSettings = AppSettings.getInstance();
    /**
     * A copy of the stored scene names. Workers read it, while additions go through handler, so
     * they run on the thread that constructed the service.
     */
    private HashSet unzipIconScenes = new HashSet(appSettings.getUnzipIconScenes());
    private static final Scene[] scenes = {Scene.SCENERY, Scene.INDOOR, Scene.FOOD, Scene.ARCHITECTURE, Scene.TREE, Scene.FLOWER, Scene.NIGHT_SCAPE};
    private static final String[] sceneNames = {Scene.SCENERY.name(), Scene.INDOOR.name(), Scene.FOOD.name(), Scene.ARCHITECTURE.name(), Scene.TREE.name(), Scene.FLOWER.name(), Scene.NIGHT_SCAPE.name()};
    private Handler handler = new Handler();

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            long startT = System.currentTimeMillis();
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            int len = sceneNames.length;
            // One count per scene name. A worker counts down only after registering its scene's
            // files.
            final CountDownLatch countDownLatch = new CountDownLatch(len);
            for (final Scene scene : scenes) {
                final String sceneName = scene.name();
                final String zipName = scene.getAssetZipName();
                if (zipName == null) {
                    continue;
                }
                final String path = FileUtils.getUnzipDir("filter", zipName);
                if (path != null) {
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A scene is unpacked only once across runs. Its directory is
                                // deleted and refilled from the asset archive, and its icon is
                                // saved as the scene name plus .png, using the NONE scene's icon
                                // when the scene has none.
                                if (!unzipIconScenes.contains(sceneName)) {
                                    FileUtils.deleteFile(new File(path));
                                    FileUtils.unzip(getApplicationContext().getAssets().open("filter" + File.separator + zipName), path);
                                    FileUtils.saveDrawable(getApplicationContext(), scene.getDrawableRes() == 0 ? Scene.NONE.getDrawableRes() : scene.getDrawableRes(), path, sceneName + ".png");
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            unzipIconScenes.add(sceneName);
                                            appSettings.setUnzipIconScenes(unzipIconScenes);
                                        }
                                    });
                                }
                                List<EffectInfo> scenesList = new ArrayList<>();
                                File f = new File(path);
                                File[] fs = f.listFiles();
                                for (File file : fs) {
                                    String fileName = file.getName();
                                    // This is the macOS archive metadata folder, not a filter;
                                    // the scene's icon saved above is every filter's cover.
                                    if (fileName.equals("__MACOSX") || fileName.equals(sceneName + ".png")) {
                                        continue;
                                    }
                                    String assetPath = FileUtils.getUnzipDir("filter", zipName) + File.separator + fileName;
                                    String coverUri = "file://" + path + File.separator + sceneName + ".png";
                                    EffectInfo info = new EffectInfo(fileName,
                                            coverUri,
                                            assetPath,
                                            scene);
                                    scenesList.add(info);
                                    // Entries are keyed by file name alone, so a name used in two
                                    // scenes keeps whichever put runs last.
                                    FileUtils.effectInfoMap.put(fileName, info);
                                }
                                g.b(TAG, "filter files success generated: " + scene);
                                countDownLatch.countDown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // Waits until all scenes count down or ten seconds pass. shutdown then stops new tasks
            // but lets running workers finish.
            countDownLatch.await(10, TimeUnit.SECONDS);
            cachedThreadPool.shutdown();
            // The face reshape model the renderer loads from its resource folder.
            if (!appSettings.isAssetsReshapeCopyDone()) {
                FileUtils.unzip(getAssets().open("reshape" + File.separator + "FaceReshape_V3.zip"),
                        FileUtils.getResourceDir("reshape", "FaceReshape_V3"));
                appSettings.markAssetsReshapeCopyDone();
            }
            g.b(TAG, "time consume --> " + (System.currentTimeMillis() - startT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // IntentService stops itself once onHandleIntent returns, so this runs after handling
        // ends, whether the work finished, timed out or threw.
        CameraSettings.instance.setFiltersReady(true);
    }
}
