/*
 * Process-wide singleton that, on init, tries to load a location adapter class by name through
 * reflection and keep one instance of it. The adapter is built with its Context constructor and is
 * kept only if it implements LocationDependManager. Any failure, such as the class not being on
 * the classpath, is logged and leaves the field null, so a later init tries again.
 */
package com.calvanix.photoeditor.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.Singleton;

import java.lang.reflect.Constructor;

public class BaiduLocationManager implements LocationDependManager {
    private static Singleton<BaiduLocationManager> instance = new Singleton() {
        @Override
        protected BaiduLocationManager create() {
            return newInstance();
        }

        protected BaiduLocationManager newInstance() {
            return new BaiduLocationManager();
        }
    };
    private LocationDependManager adapter;

    public static BaiduLocationManager getInstance() {
        return instance.get();
    }

    /**
     * A null context does nothing, and once an adapter is held, later calls return without loading
     * it again.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        if (this.adapter == null) {
            try {
                if (!TextUtils.isEmpty("com.ss.android.dex.party.location.baidu.BaiduLocationDependAdapter")) {
                    Class<?> clazz = Class.forName("com.ss.android.dex.party.location.baidu.BaiduLocationDependAdapter");
                    Object inst = null;
                    Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] { Context.class });
                    if (constructor != null) {
                        // The constructor may be non-public, so access checks are turned off
                        // before it is called.
                        constructor.setAccessible(true);
                        inst = constructor.newInstance(context);
                    }
                    if (inst instanceof LocationDependManager) {
                        this.adapter = (LocationDependManager) inst;
                    }
                }
            } catch (Throwable e) {
                Log.d("DexParty", "load " + "BaiduLocationDependManager" + " exception: " + e);
            }
        }
    }
}
