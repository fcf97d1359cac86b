/*
 * Builds and drives the face-style screen's views: a cover image, a style strip, save and share
 * buttons, and a share popup inflated on first use. User actions leave through four
 * PublishSubjects (styleSelected, backClicks, saveClicks, shareClicks) that the activity consumes,
 * and the activity calls back into showPreview or an error method with each result. items,
 * currentIndex and canChange are the shared state: a style click moves the selected flag and
 * currentIndex before emitting the style name, and each show method names the effect from
 * currentIndex in its logged event.
 */
package com.calvanix.photoeditor.faceChange;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.ToastUtils2;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.BaseScreen;
import com.calvanix.photoeditor.camera.utils.FileUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.faceChange.cache.FaceChangeCache;
import com.calvanix.photoeditor.util.FileShareHelper;
import com.calvanix.photoeditor.util.ScreenInfo;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.FaceChangeItem;
import com.calvanix.photoeditor.share.SharePopupView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class FaceChangeScreen extends BaseScreen {

    private static final String TAG = FaceChangeScreen.class.getSimpleName();
    @BindView(R.id.cover_img)
    ImageView mCoverView;

    @BindView(R.id.rv_type)
    RecyclerView mRecyclerView;

    @BindView(R.id.save_button)
    TextView mSaveButton;

    @BindView(R.id.share_button)
    TextView mShareButton;

    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;

    /**
     * Null until the first showShareDialog inflates the stub.
     */
    SharePopupView sharePopup;
    private Subscription shareSubscription;
    private FaceChangeAdapter adapter;

    /**
     * Index into items of the style shown or being requested; it starts at the first item, which
     * loadItems marks as selected.
     */
    private int currentIndex = 0;

    List<FaceChangeItem> items = new ArrayList<>();

    /**
     * A network error sets this false, so the next click on the current style requests it again;
     * showPreview sets it back to true.
     */
    private boolean canChange = true;
    /**
     * True until the first preview result is logged, so only that event reports "default" as its
     * source.
     */
    private  boolean isDefaultSource = true;
    private Activity activity;
    private String imagePath;
    private String source;

    public FaceChangeScreen(Activity activity, String imagePath, String source) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.source = source;
        // Binding has to come before setupViews, which uses the bound views.
        ButterKnife.bind(this, activity.getWindow().getDecorView());
        loadItems();
        setupViews();
    }

    private void loadItems() {
        // Items stored in AppSettings take precedence over the preset list.
        if (AppSettings.getInstance().hasFaceChangeItems()) {
            items.addAll(AppSettings.getInstance().getFaceChangeItems());
        } else {
            items.addAll(FaceChangeItem.getPreset());
        }
        if(items.get(0) != null){
            items.get(0).selected = true;
        }
    }

    private void setupViews() {
        ImageLoader.with(activity).load(imagePath).into(mCoverView);
        adapter = new FaceChangeAdapter(activity, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.addItemDecoration(new FaceChangeSpacingDecoration(activity));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        adapter.setListener((pos, item1) -> {
            // A click on the current style does nothing unless the last request ended in a network
            // error; otherwise the old and new rows swap selection, both are redrawn, and the new
            // style name is emitted.
            if (canChange && pos == currentIndex) {
                // this style is already shown
            } else {
                items.get(currentIndex).selected = false;
                item1.selected = true;
                adapter.notifyItemChanged(currentIndex);
                adapter.notifyItemChanged(pos);
                currentIndex = pos;
                styleSelected.onNext(item1.name);
            }
        });

        int screenWidth = ScreenInfo.getScreenSize(activity).x;
        // The two buttons share the width left after 10dp margins on each side and a 12dp gap, at
        // a 158:48 ratio; e.g. a 1080px screen at 3x density gives (1080-60-36)/2 = 492px wide and
        // 492*48/158 = 149px tall after integer division.
        int buttonWidth = (screenWidth
                - (int)ToastUtils2.dip2Px(activity,10)*2
                - (int)ToastUtils2.dip2Px(activity,12))/2;
        int buttonHeight = buttonWidth*48/158;


        // Sizes are applied only when both are positive, so a zero screen width keeps the layout's
        // own sizes.
        if(buttonHeight >0 && buttonWidth>0){
            setButtonSize(buttonWidth,buttonHeight,mShareButton);
            setButtonSize(buttonWidth,buttonHeight,mSaveButton);
        }
    }

    private void setButtonSize(int width,int height,TextView textview){
        ViewGroup.LayoutParams layoutParams = textview.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        textview.setLayoutParams(layoutParams);
        textview.invalidate();
    }

    public void showCover() {
        // Decodes the original photo into the cover on the calling thread, then emits the current
        // style so the first preview request starts without a click.
        if (items != null && items.size() >= currentIndex && items.get(currentIndex) != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            mCoverView.setImageBitmap(bitmap);
            mCoverView.setVisibility(View.VISIBLE);
            styleSelected.onNext(items.get(currentIndex).name);
        }
    }

    /**
     * After a failed preview, save and share stay disabled until showPreview enables them again.
     */
    private void disableButtons(){
        mSaveButton.setEnabled(false);
        mSaveButton.setTextColor(activity.getResources().getColor(R.color.black_222_30));

        mShareButton.setEnabled(false);
        mShareButton.setTextColor(activity.getResources().getColor(R.color.white_alpha_30));
    }

    private void enableButtons(){
        mSaveButton.setEnabled(true);
        mSaveButton.setTextColor(activity.getResources().getColor(R.color.black_222));

        mShareButton.setEnabled(true);
        mShareButton.setTextColor(activity.getResources().getColor(R.color.white));
    }

    public void showNetworkError() {
        if (activity != null) {

            // Each show method logs one change_effect_preview event with the current effect and a
            // "default" or "select" source, then flips isDefaultSource; a JSON failure is
            // swallowed so the UI update below still runs.
            try{
                JSONObject params = new JSONObject();
                params.put("mode",("camera".equals(source)?"camera":"album"));
                params.put("effect",items.get(currentIndex).name);
                params.put("source",isDefaultSource?"default":"select");
                params.put("result","no");
                isDefaultSource = false;

                DefaultEventLogger.logEvent("change_effect_preview",params);
            }catch (Exception e){

            }

            disableButtons();
            // Only the network path clears canChange, which lets the user retry the same style;
            // showNoFaceError and showUploadError leave it unchanged.
            canChange = false;
            ToastUtils2.displayToast(activity, R.string.please_check_network);
        }
    }

    public void showPreview(Bitmap bitmap) {

        try{
            JSONObject params = new JSONObject();
            params.put("mode",("camera".equals(source)?"camera":"album"));
            params.put("effect",items.get(currentIndex).name);
            params.put("source",isDefaultSource?"default":"select");
            params.put("result","yes");
            isDefaultSource = false;
            DefaultEventLogger.logEvent("change_effect_preview",params);
        }catch (Exception e){

        }


        // The photo's own load (setupViews) is cancelled, so a late one cannot cover the result.
        ImageLoader.with(activity).clear(mCoverView);
        mCoverView.setImageBitmap(bitmap);
        mCoverView.setVisibility(View.VISIBLE);
        // Allowing a repeat click to do nothing again and enabling the buttons makes the current
        // style the target for save and share.
        canChange = true;
        enableButtons();
    }

    public void showNoFaceError() {

        try{
            JSONObject params = new JSONObject();
            params.put("mode",("camera".equals(source)?"camera":"album"));
            params.put("effect",items.get(currentIndex).name);
            params.put("source",isDefaultSource?"default":"select");
            params.put("result","no");
            isDefaultSource = false;

            DefaultEventLogger.logEvent("change_effect_preview",params);
        }catch (Exception e){

        }

        disableButtons();
        ToastUtils2.displayToast(activity,R.string.face_change_fail_no_face);
    }

    public void showUploadError(){

        try{
            JSONObject params = new JSONObject();
            params.put("mode",("camera".equals(source)?"camera":"album"));
            params.put("effect",items.get(currentIndex).name);
            params.put("source",isDefaultSource?"default":"select");
            params.put("result","no");
            DefaultEventLogger.logEvent("change_effect_preview",params);
            isDefaultSource = false;
        }catch (Exception e){

        }

        disableButtons();
        ToastUtils2.displayToast(activity,R.string.face_change_upload_fail);

    }

    public PublishSubject<Void> backClicks = PublishSubject.create();
    @OnClick(R.id.back)
    void onBackClick() {
        backClicks.onNext(null);
    }


    public PublishSubject<String> styleSelected = PublishSubject.create();


    public PublishSubject<String> saveClicks = PublishSubject.create();

    @OnClick(R.id.save_button)
    public void onSaveClick() {
        // Emits null when currentIndex has no item, and the activity returns early on an empty
        // type.
        if (items != null && items.size() > currentIndex && items.get(currentIndex) != null) {
            saveClicks.onNext(items.get(currentIndex).name);
        } else {
            saveClicks.onNext(null);
        }
    }

    public PublishSubject<String> shareClicks = PublishSubject.create();

    @OnClick(R.id.share_button)
    public void onSharedClick() {
        if (items != null && items.size() > currentIndex && items.get(currentIndex) != null) {
            shareClicks.onNext(items.get(currentIndex).name);
        } else {
            shareClicks.onNext(null);
        }
    }

    public void showShareDialog(File shareFile) {
        if (sharePopup == null) {
            // A ViewStub can be inflated only once, so the popup is reused after the first call,
            // while the channel listener is replaced on every call.
            sharePopup = (SharePopupView) mSharePopupStub.inflate();
        }

        sharePopup.setChannelClickListener(new SharePopupView.ChannelClickListener() {
            @Override
            public void onChannelClick(String channel) {
                try{
                    JSONObject params = new JSONObject();
                    params.put("mode",("camera".equals(source)?"camera":"album"));
                    params.put("effect",items.get(currentIndex).name);
                    params.put("channel",channel);
                    DefaultEventLogger.logEvent("change_effect_share",params);
                }catch (Exception e){

                }
            }

            @Override
            public void onChannelClick(String channel, SharePopupView.ShareCallback callback) {
                // Both overloads log the share event; for the channel that matches the
                // app_instagram string this one also builds a padded square copy before calling
                // callback.onComplete, and for any other channel it does not call callback.
                onChannelClick(channel);
                if( callback != null && activity != null && !activity.isDestroyed()) {
                    String source = activity.getResources().getString(R.string.app_instagram);
                    if (source.equals(channel)) {
                        // Instagram gets a square copy of the image
                        shareSubscription = Observable.fromCallable(() -> {
                            // Runs on Schedulers.io(): decode, mutable copy, padToSquare, then a
                            // write to a new FaceChangeCache temp path; any exception, such as a
                            // failed decode, goes to the error handler below.
                            if (shareFile != null && shareFile.exists()) {
                                Bitmap shareBitmap = BitmapFactory
                                        .decodeFile(shareFile.getAbsolutePath())
                                        .copy(Bitmap.Config.ARGB_8888, true);
                                shareBitmap = BitmapSquareUtils.padToSquare(shareBitmap);
                                String tmpShareFile = FaceChangeCache.getInstance().newTempPath();
                                FileUtils.saveBitmap(shareBitmap, tmpShareFile);
                                return new File(tmpShareFile);
                            }
                            return null;
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((Action1<File>) file -> {
                                    if (file != null) {
                                        Uri shareUri = FileShareHelper.getShareUri(activity, file);
                                        Uri[] uris = new Uri[1];
                                        uris[0] = shareUri;
                                        sharePopup.setSharedMediaUri(uris);
                                    }
                                    // onComplete runs after success, after a null file and after
                                    // an error, so the popup is never left waiting.
                                    callback.onComplete();
                                }, throwable -> callback.onComplete());
                    }
                }
            }
        });
        // The popup first gets the unpadded cached file; the square copy replaces it only for the
        // matching channel.
        sharePopup.setup(activity, new int[]{1},
                new Uri[]{FileShareHelper.getShareUri(activity, shareFile)}, activity.getString(R.string.lemo_star));
        sharePopup.show();
    }

    public boolean dismissSharePopup() {
        // Returns true only when it hid a visible popup; the activity uses that to decide whether
        // back should close the screen.
        if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharePopup != null) {
            sharePopup.setChannelClickListener(null);
        }
        // Unsubscribing stops a pending square-copy result from reaching the popup after the
        // screen is destroyed.
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
        }
    }
}
