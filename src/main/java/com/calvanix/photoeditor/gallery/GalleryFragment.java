/*
 * Main gallery screen: binds the gallery page, the options button and the overlay stub, feeds
 * loaded media to the page and to GalleryManager, and handles back for the activity. Back first
 * closes the options overlay, then lets the page consume it, and only then finishes the activity.
 * The options button is hidden during selection mode and when there are no items, and it scales in
 * once after the first non-empty load.
 */
package com.calvanix.photoeditor.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.event.DefaultEventLogger;

public class GalleryFragment extends GalleryFragment2 {

    @BindView(R.id.gallery_page) GalleryPage mGalleryPage;
    @BindView(R.id.gallery_options_stub) ViewStub mOptionStub;
    @BindView(R.id.options_button) View mOptionsBtn;

    private GalleryOptionView optionView;
    Unbinder unbinder;
    private boolean optionsAnimated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this,view);
        // Entering selection mode hides the options button; leaving it shows the button again.
        mGalleryPage.setSelectionModeChangeListener(selectionMode -> mOptionsBtn.setVisibility(selectionMode ? View.GONE : View.VISIBLE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.back)
    void onBackClick() {
        // The on-screen back arrow takes the same path as the hardware back key.
        handleBack();
    }

    @OnClick(R.id.options_button)
    void onOptionsBtnClick() {
        if (optionView == null) {
            // The stub replaces itself when inflated and cannot be inflated again, so the overlay
            // is created once and cached.
            optionView = (GalleryOptionView) mOptionStub.inflate();
            optionView.setOnOptionClickListener(new GalleryOptionView.OptionClickListener() {
                @Override
                public void onArtEffectSelected() {
                    ArtGalleryActivity.start(getActivity(), "gallery");
                    optionView.hide(false);
                    DefaultEventLogger.logEvent("album_click_art_button");
                }

                @Override
                public void onCollageSelected() {
                    CollageGalleryActivity.start(getActivity(), 0, "gallery");
                    optionView.hide(false);
                    DefaultEventLogger.logEvent("album_click_collage_button");
                }
            });
        }
        optionView.show(true);
        DefaultEventLogger.logEvent("album_click_features_button");
    }

    @Override
    protected void onDataReady() {
        // mediaItems is inherited from GalleryFragment2; the same list is given to GalleryManager
        // and to the page.
        GalleryManager.getInstance().setItems(mediaItems);
        mGalleryPage.setData(mediaItems);
        if (getActivity() != null) {
            if (mediaItems.size() > 0) {
                g.b("GalleryActivity", "data ready! ");
                if (optionsAnimated) {
                    mOptionsBtn.setVisibility(View.VISIBLE);
                } else {
                    // Delayed 500 ms; the runnable checks the activity again because it may be
                    // gone by the time the runnable runs.
                    mOptionsBtn.postDelayed(()-> {
                        Activity activity = getActivity();
                        if (activity == null || activity.isDestroyed()) return;
                        mOptionsBtn.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
                        mOptionsBtn.startAnimation(animation);

                    }, 500);
                    // The flag is set when the runnable is posted, so a reload within the delay
                    // does not queue a second animation.
                    optionsAnimated = true;
                }
            } else {
                mOptionsBtn.setVisibility(View.GONE);
            }
        }
    }

    public void handleBack() {
        // Order matters: an open overlay takes the first back press with an animated hide, then
        // the page may consume it (handleBackPressed returns true when it did), and only otherwise
        // does the activity finish.
        if (optionView != null && optionView.getVisibility() == View.VISIBLE) {
            optionView.hide(true);
        } else if (!mGalleryPage.handleBackPressed()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

    }
}
