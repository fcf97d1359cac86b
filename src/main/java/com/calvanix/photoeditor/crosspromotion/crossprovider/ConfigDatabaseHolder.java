/*
 * Keeps one shared ConfigDatabaseHelper in a static field; getHelper returns null until init runs,
 * and each init replaces the helper.
 */
package com.calvanix.photoeditor.crosspromotion.crossprovider;

import android.content.Context;

public class ConfigDatabaseHolder {


    static ConfigDatabaseHelper helper;

    public static void init(Context context){
        helper = new ConfigDatabaseHelper(context,null);
    }

    public static ConfigDatabaseHelper getHelper(){
        return helper;
    }
}
