/*
 * Describes a Runnable that also exposes cancel() for stopping its work.
 */
package com.calvanix.photoeditor.upload.callback;

public interface CancellableRunnable extends Runnable {

    void cancel();
}
