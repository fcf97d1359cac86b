/*
 * Lets the user pick media, preview it, type a caption of up to 60 characters and publish it as a
 * post. The picker opens at once and again on back; its result fills mPaths and mediaType, which
 * onPostClick relies on. Images are uploaded one at a time through chained callbacks before a
 * single post call, while a video goes through upload-target lookup, file upload and post inside
 * one callable run on the IO scheduler. Every outcome ends in post or onPostFailed, which dismiss
 * the loading dialog, and onDestroy cancels whatever upload or subscription is still running.
 */
package com.calvanix.photoeditor.publish

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bytedance.common.utility.g
import com.bytedance.retrofit2.t
import com.calvanix.photoeditor.R
import com.calvanix.photoeditor.api.ApiFactory
import com.calvanix.photoeditor.base.BaseActivity
import com.calvanix.photoeditor.gallery.SelectMediaActivity
import com.calvanix.photoeditor.image.ImageLoader
import com.calvanix.photoeditor.model.ResponseData
import com.calvanix.photoeditor.model.VideoUploadResponse
import com.calvanix.photoeditor.model.ugc.FeedItem
import com.calvanix.photoeditor.upload.UploadCallback
import com.calvanix.photoeditor.upload.UploadHelper
import com.calvanix.photoeditor.upload.callback.CancellableRunnable
import com.calvanix.photoeditor.upload.fileupload.FileUploader
import com.calvanix.photoeditor.upload.result.UploadResult
import com.calvanix.photoeditor.util.DialogUtils
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File

class PublishPostActivity : BaseActivity() {
    /**
     * Starts at 0, which matches neither media type, until a picker result sets it.
     */
    private var mediaType: Int = 0
    /**
     * Assigned only in onActivityResult; reading it before a successful pick throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPaths: Array<String>
    @BindView(R.id.btn_play)
    lateinit var mBtnPlay: View
    @BindView(R.id.edit_content)
    lateinit var mEditContent: EditText
    @BindView(R.id.post_type)
    lateinit var mPostTypeImage: ImageView
    private var loadingDialog: Dialog? = null
    /**
     * Holds the upload in flight so onDestroy can cancel it.
     */
    private var uploadTask: CancellableRunnable? = null
    private var posting: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_post)
        ButterKnife.bind(this)
        mEditContent.addTextChangedListener(object : TextWatcher {
            // The typed range that went past the limit: onTextChanged must not change the text, so
            // afterTextChanged cuts it.
            private var cutStart = -1
            private var cutEnd = -1

            override fun afterTextChanged(s: Editable?) {
                // The range is cleared before deleting because delete fires this watcher again;
                // with cutStart still set, the nested afterTextChanged would cut a second time.
                val start = cutStart
                if (start >= 0) {
                    cutStart = -1
                    s!!.delete(start, cutEnd)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                g.e("PublishPostActivity", "onTextChanged " + start + ", " + before + ", " + count + ", txt=" + s)
                // Example: with 58 characters, pasting 5 at offset 58 gives length 63, so cutStart
                // = 58 and cutEnd = 63 and the whole paste is removed, leaving 58, not 60.
                if (s!!.length > 60) {
                    cutStart = start
                    cutEnd = start + count
                    Toast.makeText(this@PublishPostActivity, R.string.reach_max_chars, Toast.LENGTH_SHORT).show()
                }
            }

        })
        // The screen opens on the picker; its preview exists only after a result arrives.
        startActivityForResult(Intent(this, SelectMediaActivity::class.java), REQUEST_SELECT_MEDIA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of the picker, closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            mPaths = data!!.getStringArrayExtra("paths")
            mediaType = data!!.getIntExtra("type", MEDIA_TYPE_IMAGE)
            ImageLoader.with(this)
                    .load(mPaths[0])
                    .centerCrop()
                    .into(findViewById(R.id.cover_img))
            // A video clears the type icon with resource 0; images get the multi icon for more
            // than one path, the single icon otherwise.
            val postTypeRes = if (mediaType == MEDIA_TYPE_VIDEO) 0 else if (mPaths.size > 1) R.drawable.ic_multi_pic else R.drawable.ic_single_pic
            mPostTypeImage.setImageResource(postTypeRes)
            mBtnPlay.visibility = if (mediaType == MEDIA_TYPE_VIDEO) View.VISIBLE else View.GONE
        } else {
            finish()
        }
    }

    /**
     * Back never closes the screen directly; it reopens the picker, and cancelling that picker
     * finishes the activity.
     */
    override fun onBackPressed() {
        onBackClick()
    }

    @OnClick(R.id.btn_back)
    fun onBackClick() {
        startActivityForResult(Intent(this, SelectMediaActivity::class.java), REQUEST_SELECT_MEDIA)
    }

    @OnClick(R.id.btn_post)
    fun onPostClick() {
        // Only an empty field is rejected; whitespace-only text has a nonzero length and is
        // posted.
        if (mEditContent.text.isEmpty()) {
            Toast.makeText(this, R.string.please_input_text, Toast.LENGTH_SHORT).show()
            return
        }
        val txt = mEditContent.text.toString()
        // Shown before work starts; success in post and every failure through onPostFailed dismiss
        // it.
        loadingDialog = DialogUtils.showLoading(this, "posting")
            if (mediaType == MEDIA_TYPE_IMAGE) {
                g.b("PublishPostActivity", "posting image " + mPaths)
                uploadImages(txt, 0, ArrayList())
            } else {
                val videoPath = mPaths[0]
                g.b("PublishPostActivity", "posting video " + mPaths)
                // fromCallable defers postVideo until subscription, so its network calls run on
                // the IO scheduler, not the main thread.
                post(Observable.fromCallable { postVideo(txt, videoPath) })
            }
    }

    /**
     * Uploads the images one after another, then posts the text with their URLs, comma separated.
     */
    private fun uploadImages(txt: String, index: Int, urls: ArrayList<String>) {
        // Each upload starts only after the previous one succeeds, so URLs stay in path order:
        // three paths post "u0,u1,u2".
        if (index == mPaths.size) {
            post(Observable.fromCallable { ApiFactory.getUgcApi().postImage(txt, TextUtils.join(",", urls)).a() })
            return
        }
        val task = UploadHelper.createUploadTask(File(mPaths[index]), 1, object : UploadCallback.Adapter() {
            override fun onSuccess(result: UploadResult) {
                urls.add(result.imageUrl)
                uploadImages(txt, index + 1, urls)
            }

            override fun onFailure(throwable: Throwable, errorMessage: String?) {
                g.a("PublishPostActivity", "image upload failed", throwable)
                // The first failure ends the chain; later images are never uploaded.
                onPostFailed(errorMessage)
            }
        })
        // Overwritten on each step, so it always refers to the upload currently running.
        uploadTask = task
        Thread(task, "PublishPostActivity").start()
    }

    /**
     * Asks where to upload the video, uploads it there, then posts it under the text as title with
     * the poster the upload answered as cover. Null when a step before the post fails.
     */
    private fun postVideo(title: String, path: String): t<ResponseData<FeedItem>>? {
        val target = ApiFactory.getSNSApi().getUploadVideoUrl().a()
        val upload = target?.e()
        // Any missing piece ends with null, which post treats as a failure and shows the default
        // message for.
        if (target == null || !target.d() || upload == null || !upload.isSuccess() || upload.data == null) {
            return null
        }
        val uploaded = FileUploader(upload.data.upload_url, path, MEDIA_TYPE_VIDEO)
                .upload(null, VideoUploadResponse::class.java)
        if (uploaded == null || !uploaded.success()) {
            return null
        }
        // An upload answer without data gives an empty poster URI rather than failing.
        return ApiFactory.getUgcApi().postVideo(title, uploaded.data?.posterUri ?: "",
                upload.data.video_id, MEDIA_TYPE_VIDEO).a()
    }

    private fun post(call: Observable<t<ResponseData<FeedItem>>?>) {
        // subscribeOn moves the call to an IO thread, while observeOn delivers the outcome on the
        // main thread where the UI is touched.
        posting = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val body = response?.e()
                    // Only a non-null response whose checks pass and whose body reports success
                    // finishes with RESULT_OK; otherwise the body's toast text, if any, is shown.
                    if (response != null && response.d() && body != null && body.isSuccess()) {
                        DialogUtils.dismiss(loadingDialog)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        onPostFailed(body?.toast)
                    }
                }, { throwable ->
                    g.a("PublishPostActivity", "post failed", throwable)
                    // A thrown error carries no server message, so the default text is used.
                    onPostFailed(null)
                })
    }

    /** The loading dialog goes and the screen stays, with the server's message or the default one. */
    private fun onPostFailed(message: String?) {
        DialogUtils.dismiss(loadingDialog)
        // isEmpty covers both null and an empty string, so either falls back to the stock message.
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.social_post_failed, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Stopping the upload and subscription first keeps their callbacks from reaching a
        // destroyed activity, and the dialog is dismissed before its window goes away.
        uploadTask?.cancel()
        posting?.unsubscribe()
        DialogUtils.dismiss(loadingDialog)
        super.onDestroy()
    }

    companion object {
        /**
         * One request code serves both picker launches, so each result takes the same path.
         */
        private const val REQUEST_SELECT_MEDIA = 1
        /**
         * Compared with the "type" extra from the picker, whose absence counts as an image.
         */
        private const val MEDIA_TYPE_IMAGE = 1
        private const val MEDIA_TYPE_VIDEO = 2
    }
}
