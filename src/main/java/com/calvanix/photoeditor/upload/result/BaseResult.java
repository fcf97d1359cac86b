/*
 * Serves as an empty abstract base that UploadResult extends.
 */
package com.calvanix.photoeditor.upload.result;

public abstract class BaseResult {
}
