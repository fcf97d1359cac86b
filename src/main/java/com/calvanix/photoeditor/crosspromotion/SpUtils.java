/*
 * Reads and writes typed values in the cross_promotion shared preferences file, which holds the
 * popup display count, daily limit, last display time and camera-resume flag. put picks the editor
 * method from the runtime type of the value and stores any other type as its toString. get picks
 * the getter from the type of the default. Writes go through ApplyHelper, which prefers apply and
 * falls back to commit.
 */
package com.calvanix.photoeditor.crosspromotion;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SpUtils {


    /**
     * 保存跨推广次数的sp名
     */
    private static final String CROSS_PROMOTION_SP_NAME = "cross_promotion";

    public static final String SHOWED_TIME = "sp_key_showed_time";
    public static final String MAX_SHOW_COUNT_ONE_DAY = "sp_key_max_show_count_one_day";
    public static final String LAST_DISPLAY_TIME = "sp_key_last_display_time";
    public static final String SHOW_WHEN_CAMERA_RESUME = "sp_key_show_when_camera_resume";

    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences
                (CROSS_PROMOTION_SP_NAME,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types, such as a Double 1.5, are stored as the string "1.5", which get can
            // read back only with a String default; a null object throws NullPointerException
            // here.
            editor.putString(key, object.toString());
        }

        ApplyHelper.applyEditor(editor);

    }

    /**
     * 获取保存的数据
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences
                (CROSS_PROMOTION_SP_NAME,
                        Context.MODE_PRIVATE);

        // Callers cast the result to the default's type, as tryShow does with (int) and (long).
        // Reading a key stored as another type throws ClassCastException, for example an Integer
        // default for a stored Long.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // A default of any other type, including null, returns null whatever is stored.
        return null;
    }

    /**
     * 通过反射查找apply方法，找不到时使用commit
     */
    private static class ApplyHelper {

        /**
         * Looked up once, when ApplyHelper is first used; it is null when Editor has no apply
         * method.
         */
        private static final Method APPLY_METHOD = lookupApplyMethod();

        private static Method lookupApplyMethod() {
            Method methodRef = null;
            try {
                methodRef = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                methodRef = null;
            }
            return methodRef;
        }

        /**
         * Will call <code>apply</code> on the given <code>Editor</code> instance, when this method
         * is available in the platform, otherwise it will call <code>commit</code> instead.
         *
         * @param editor the given <code>Editor</code> instance
         */
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    // apply updates memory at once and writes to disk in the background; if the
                    // reflective call fails, execution falls through to commit.
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // commit writes to disk synchronously on the calling thread.
            editor.commit();
        }
    }
}
