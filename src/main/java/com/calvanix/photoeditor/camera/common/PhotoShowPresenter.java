package com.calvanix.photoeditor.camera.common;

import com.calvanix.photoeditor.base.mvp.BasePresenter2;

/**
 * Adds no behaviour; everything comes from BasePresenter2.
 */
public class PhotoShowPresenter extends BasePresenter2 {
}
