package com.calvanix.photoeditor.camera.common;

import com.calvanix.photoeditor.base.mvp.FragmentPresenter;

/**
 * Adds no behaviour; everything comes from FragmentPresenter.
 */
public class PhotoShowPresenter extends FragmentPresenter {
}
