package com.calvanix.photoeditor.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bytedance.common.utility.g
import com.calvanix.photoeditor.R
import com.calvanix.photoeditor.base.BaseActivity
import com.calvanix.photoeditor.gallery.SelectMediaActivity
import com.calvanix.photoeditor.image.ImageLoader
import com.calvanix.photoeditor.util.DialogUtils

/**
 * The media picker opens as soon as this screen is created. Any result other than OK finishes the
 * screen, and back returns to the picker.
 */
class PublishPostActivity : BaseActivity() {
    private var mediaType: Int = 0
    private lateinit var mPaths: Array<String>
    @BindView(R.id.btn_play)
    lateinit var mBtnPlay: View
    @BindView(R.id.edit_content)
    lateinit var mEditContent: EditText
    @BindView(R.id.post_type)
    lateinit var mPostTypeImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_post)
        ButterKnife.bind(this)
        mEditContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                g.e("PublishPostActivity", "onTextChanged " + start + ", " + before + ", " + count + ", txt=" + s)
                // 60 characters is the post text limit. Going past it shows the limit toast.
                if (s!!.length > 60) {
                    s.removeRange(start, start + count)
                    Toast.makeText(this@PublishPostActivity, R.string.reach_max_chars, Toast.LENGTH_SHORT).show()
                }
            }

        })
        // The screen has no media until this result arrives.
        startActivityForResult(Intent(this, SelectMediaActivity::class.java), REQUEST_SELECT_MEDIA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling the picker, on first launch or after back, closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            // An OK result must carry data with "paths". A missing "type" counts as image.
            mPaths = data!!.getStringArrayExtra("paths")
            mediaType = data!!.getIntExtra("type", MEDIA_TYPE_IMAGE)
            // The cover always shows the first path, including for video.
            ImageLoader.with(this)
                    .load(mPaths[0])
                    .centerCrop()
                    .into(findViewById(R.id.cover_img))
            // Resource 0 leaves the type icon empty for video. Images get the multi or single icon
            // by path count.
            val postTypeRes = if (mediaType == MEDIA_TYPE_VIDEO) 0 else if (mPaths.size > 1) R.drawable.ic_multi_pic else R.drawable.ic_single_pic
            mPostTypeImage.setImageResource(postTypeRes)
            mBtnPlay.visibility = if (mediaType == MEDIA_TYPE_VIDEO) View.VISIBLE else View.GONE
        } else {
            finish()
        }
    }

    /**
     * Back reopens the picker instead of closing, so leaving goes through the picker's cancel.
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
        // Only completely empty text is rejected; whitespace passes.
        if (mEditContent.text.isEmpty()) {
            Toast.makeText(this, R.string.please_input_text, Toast.LENGTH_SHORT).show()
            return
        }
        val txt = mEditContent.text.toString()
        DialogUtils.showLoading(this, "posting")
            if (mediaType == MEDIA_TYPE_IMAGE) {
                g.b("PublishPostActivity", "posting image " + mPaths)
            } else {
                val videoPath = mPaths[0]
                g.b("PublishPostActivity", "posting video " + mPaths)
            }
    }

    companion object {
        private const val REQUEST_SELECT_MEDIA = 1
        private const val MEDIA_TYPE_IMAGE = 1
        private const val MEDIA_TYPE_VIDEO = 2
    }
}
