/*
 * Holds process-wide mutable static state in public fields: a set of strings, a list of effect
 * categories, three int counters starting at zero, and a boolean that starts true.
 */
package com.calvanix.photoeditor.common.main;

import com.calvanix.photoeditor.model.EffectCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AppState {

    public static HashSet<String> shownEventKeys = new HashSet<String>();

    public static List<EffectCategory> effectCategories = new ArrayList<>();

    public static int sessionCount = 0;

    public static int launchCount = 0;

    public static int activeCount = 0;

    public static boolean firstLaunch = true;
}
