/*
 * Defines the callback contract for an upload: onStart first, then onSuccess with a result or
 * onFailure with the error and a message. ProgressCallback fixes the result type to UploadResult
 * and adds percentage updates.
 */
package com.calvanix.photoeditor.upload;

import com.calvanix.photoeditor.upload.result.UploadResult;

public interface UploadCallback<T> {

    void onStart();

    void onSuccess(T result);

    void onFailure(Throwable throwable, String errorMessage);

    interface ProgressCallback extends UploadCallback<UploadResult> {
        void onProgress(int progress);
    }

    /**
     * Leaves every event empty, so callers override only the events they care about.
     */
    class Adapter implements ProgressCallback {

        @Override
        public void onSuccess(UploadResult result) {
            // NO-OP
        }

        @Override
        public void onFailure(Throwable throwable, String errorMessage) {
            // NO-OP
        }

        @Override
        public void onStart() {
            // NO-OP
        }

        @Override
        public void onProgress(int progress) {
            // NO-OP
        }
    }
}
