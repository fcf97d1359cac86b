package com.calvanix.photoeditor.camera;

import com.calvanix.photoeditor.camera.effect.EffectInfo;
import com.calvanix.photoeditor.camera.effect.SceneEffects;
import com.calvanix.photoeditor.camera.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * The camera's filter catalogue. FilterIntentService unpacks the scene filters into
 * FileUtils.effectInfoMap and then marks them ready; observers of filterLoadState are told then.
 */
public class CameraSettings {
    public static final CameraSettings instance = new CameraSettings();

    /** Told when the camera settings change; notifyObservers marks it changed first. */
    public static final Observable settingsObservable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };

    /** Told when the filters are loaded (or unloaded). */
    public static final LoadState filterLoadState = new LoadState();

    private CameraSettings() {
    }

    public void setFiltersReady(boolean ready) {
        filterLoadState.setLoaded(ready);
    }

    /** The filter groups of one scene: one group, or none when the scene has no filters. */
    public static List<SceneEffects> getSceneEffects(Scene scene) {
        List<EffectInfo> effects = effectsOf(scene);
        if (effects.isEmpty()) {
            return Collections.emptyList();
        }
        List<SceneEffects> groups = new ArrayList<>();
        groups.add(new SceneEffects(scene, effects));
        return groups;
    }

    /**
     * Every scene's filter group, in the order of Scene, with the group of the given scene first
     * when it has one.
     */
    public static List<SceneEffects> getFilterGroups(Scene first) {
        List<SceneEffects> groups = new ArrayList<>(getSceneEffects(first));
        for (Scene scene : Scene.values()) {
            if (scene != first) {
                groups.addAll(getSceneEffects(scene));
            }
        }
        return groups;
    }

    /** The name of the scene a filter belongs to; "none" for an unknown filter. */
    public static String getFilterTag(String filterName) {
        EffectInfo info = filterName == null ? null : FileUtils.effectInfoMap.get(filterName);
        return info == null || info.scene == null ? "none" : info.scene.name();
    }

    private static List<EffectInfo> effectsOf(Scene scene) {
        List<EffectInfo> effects = new ArrayList<>();
        for (EffectInfo info : FileUtils.effectInfoMap.values()) {
            if (info.scene == scene) {
                effects.add(info);
            }
        }
        Collections.sort(effects, (a, b) -> a.name.compareTo(b.name));
        return effects;
    }

    public static class LoadState extends Observable {
        private volatile boolean loaded;

        public boolean isLoaded() {
            return loaded;
        }

        void setLoaded(boolean loaded) {
            this.loaded = loaded;
            setChanged();
            notifyObservers(loaded);
        }
    }
}
