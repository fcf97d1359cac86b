/*
 * Loads collage templates from JSON files in the app's assets. It is a lazily created singleton
 * holding the application context. loadTemplatesByRatio calls loadTemplates once per RatioType;
 * each call asks TemplateRepository for an asset path and parses that file with the shared Gson
 * into a list. A missing path or any failure becomes a null list rather than an exception.
 */
package com.calvanix.photoeditor.collage;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.g;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.model.CollageTemplate;
import com.calvanix.photoeditor.util.GsonHolder;
import com.calvanix.photoeditor.util.TemplateRepository;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CollageTemplateManager {

    private static final String tag = CollageTemplateManager.class.getSimpleName();
    private static volatile CollageTemplateManager instance;
    private Context context;

    private CollageTemplateManager(Context context) {
        // The application context is kept rather than the caller's, so passing an activity does
        // not tie the singleton to that activity's lifetime.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the context from the first call is used; contexts from later calls are ignored.
     */
    public static CollageTemplateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CollageTemplateManager.class) {
                if (instance == null) {
                    synchronized (CollageTemplateManager.class) {
                        instance = new CollageTemplateManager(context);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The map gets a key for every RatioType, but a value may be null when no asset exists for
     * that ratio and count or loading failed.
     */
    public Map<CollageConstant.RatioType, List<CollageTemplate>> loadTemplatesByRatio(int imageCount) {
        Map<CollageConstant.RatioType, List<CollageTemplate>> templateMap = new HashMap<>();
        for(CollageConstant.RatioType ratioType: CollageConstant.RatioType.values()) {
            templateMap.put(ratioType, loadTemplates(ratioType, imageCount));
        }
        return templateMap;
    }

    /**
     * Returns null when TemplateRepository gives an empty path or when loading throws; the
     * exception is only printed.
     */
    public List<CollageTemplate> loadTemplates(CollageConstant.RatioType ratioType, int imageCount) {
        List<CollageTemplate> list = null;
        try {
            if (list == null || list.isEmpty()) {
                String assertCollageFile = TemplateRepository.getTemplateAssetPath(ratioType, imageCount);
                if (!TextUtils.isEmpty(assertCollageFile)) {
                    list = loadTemplatesFromAssets(assertCollageFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list ;
    }

    /**
     * An empty path throws IllegalArgumentException. Errors from opening the asset reach the
     * caller, and loadTemplates catches them.
     */
    public List<CollageTemplate> loadTemplatesFromAssets(String path) throws IOException, IOError, JSONException {
        if (TextUtils.isEmpty(path)) {
            g.e(tag, "input path Illegal");
            throw new IllegalArgumentException("input path Illegal");
        }
        final InputStream is = context != null ? context.getAssets().open(path) : null;
        String json = FileUtils.readToString(is);
        Gson gson = GsonHolder.getInstance().getGson();
        // The anonymous TypeToken carries the generic List<CollageTemplate> type, which Gson needs
        // to build the element objects.
        List<CollageTemplate> collageTemplates = gson.fromJson(json, new TypeToken<List<CollageTemplate>>(){}.getType());
        return collageTemplates;
    }

}
