/*
 * Declares one method, onDone, which takes no arguments and returns nothing, for callers to
 * invoke.
 */
package com.calvanix.photoeditor.common.main;

public interface Callback {

    void onDone();

}
