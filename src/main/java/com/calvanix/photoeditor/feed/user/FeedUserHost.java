/*
 * Declares a presenter type with no members of its own, inheriting everything from BasePresenter.
 */
package com.calvanix.photoeditor.feed.user;

import com.calvanix.photoeditor.base.mvp.BasePresenter;

public class FeedUserHost extends BasePresenter{

}
