/*
 * Shows a media gallery page that can slide down off the screen, with an options button that opens
 * an art-effect or collage picker. onCreateView binds the views and keeps the root as the view to
 * slide. onDataReady overrides the base class hook: it gives the inherited mediaItems to
 * GalleryManager and to the page, then decides whether the options button shows. The button is
 * hidden while the page is in selection mode and whenever the list is empty. The options overlay
 * is inflated from its stub on the first tap and reused after that.
 */
package com.calvanix.photoeditor.gallery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.event.DefaultEventLogger;

public class FloatingGalleryFragment extends GalleryFragment2 {
    @BindView(R.id.gallery_page) GalleryPage mGalleryPage;
    @BindView(R.id.gallery_options_stub) ViewStub mOptionStub;
    @BindView(R.id.options_button) View mOptionsBtn;

    private GalleryOptionView optionView;

    private View slidingView;

    Unbinder unbinder;

    private boolean optionsAnimated;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        unbinder = ButterKnife.bind(this,view);
        // The whole page is what slides off the screen.
        slidingView = view;
        // Selection mode and the options button are exclusive: entering selection hides the
        // button, and leaving it shows the button again.
        mGalleryPage.setSelectionModeChangeListener(selectionMode -> mOptionsBtn.setVisibility(selectionMode ? View.GONE : View.VISIBLE));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound fields and removes the click listeners; a second call throws,
        // so it must pair with the single bind in onCreateView.
        unbinder.unbind();
    }

    @BindView(R.id.back) ImageView back;
    @OnClick(R.id.back) public void onViewClicked() {
        slideOut(true);
    }

    public void slideOut(boolean animated) {
        if (animated) {
            // Moves the page down by one screen height so it ends fully below the visible area;
            // the animated path runs 300 ms and slows toward the end.
            slidingView.animate().translationY(IllustratorDimens.screenHeight).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            slidingView.setTranslationY(IllustratorDimens.screenHeight);
        }
        if (getActivity() != null) {
        }
    }


    @OnClick(R.id.options_button)
    void onOptionsBtnClick() {
        // A ViewStub can be inflated only once, so the overlay is cached and later taps just show
        // it again.
        if (optionView == null) {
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
        GalleryManager.getInstance().setItems(mediaItems);
        mGalleryPage.setData(mediaItems);
        if (getActivity() != null) {
            if (mediaItems.size() > 0) {
                g.b("GalleryActivity", "data ready! ");
                // The scale-in plays only for the first non-empty data set in this fragment; later
                // refreshes just show the button.
                if (optionsAnimated) {
                    mOptionsBtn.setVisibility(View.VISIBLE);
                } else {
                    mOptionsBtn.postDelayed(()-> {
                                // The runnable fires 500 ms later; by then onDestroyView may have
                                // run and unbind may have nulled the field, so it stops there.
                                if (mOptionsBtn == null) return;
                                mOptionsBtn.setVisibility(View.VISIBLE);
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
                                mOptionsBtn.startAnimation(animation);
                            } , 500);
                    // Set when the runnable is posted, not when it runs, so a second refresh
                    // inside the 500 ms does not queue another animation.
                    optionsAnimated = true;
                }
            } else {
                mOptionsBtn.setVisibility(View.GONE);
            }
        }
    }
}
