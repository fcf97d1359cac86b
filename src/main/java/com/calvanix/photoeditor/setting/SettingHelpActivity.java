/*
 * Collects a feedback message, an optional contact email and up to three gallery images, then
 * sends them to the server. Typing into the feedback box keeps the submit button enabled only
 * while the text is non-empty. Picked images come back through onResultOk, are resolved to file
 * paths and shown as thumbnails whose tags carry those paths, and tapping a thumbnail offers to
 * delete it. On submit the paths are read back from the thumbnail tags and each file is uploaded.
 * Once every upload has answered, the collected image URLs go out with the text and email in one
 * feedback request.
 */
package com.calvanix.photoeditor.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.e;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.d;
import com.bytedance.retrofit2.t;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.api.ApiFactory;
import com.calvanix.photoeditor.api.EyeuApi;
import com.calvanix.photoeditor.base.BackActivity;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.ResponseData;
import com.calvanix.photoeditor.upload.UploadCallback;
import com.calvanix.photoeditor.upload.UploadHelper;
import com.calvanix.photoeditor.upload.callback.MainThreadTask;
import com.calvanix.photoeditor.upload.result.UploadResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingHelpActivity extends BackActivity implements View.OnClickListener {
    @BindView(R.id.setting_help_email)
    EditText emailEdt;

    @BindView(R.id.setting_help_feedback)
    EditText feedBackEdt;

    @BindView(R.id.setting_help_add)
    View addView;

    @BindView(R.id.setting_help_group)
    LinearLayout addGroupView;

    @BindView(R.id.setting_help_submit)
    TextView submitView;

    /**
     * Last text seen by the feedback watcher; null until the first edit. It is sent as the
     * feedback body instead of reading the box again.
     */
    private String feedBackText = null;

    private EyeuApi api;

    /**
     * Request code for the gallery pick; onResultOk only handles results that carry this code.
     */
    private int pickRequestCode = 1000;

    /**
     * Thumbnail edge length, and below it the gap before every thumbnail but the first, both set
     * once in initConfig from 80 and 10 through e.b.
     */
    private int thumbSize;

    private int thumbMargin;

    /**
     * Thumbnail limit; reaching it hides the add button, and removing any thumbnail shows it
     * again.
     */
    private int maxImageCount = 3;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        ButterKnife.bind(this);
        setTitleBar(getString(R.string.feedback));
        initConfig();
        bindListeners();
    }

    private void initConfig() {
        // Starts disabled because the feedback box is empty; the watcher turns it on once text is
        // typed.
        setSubmitEnabled(false);
        thumbSize = (int) e.b(this, 80.0F);
        thumbMargin = (int) e.b(this, 10.0F);
        api = ApiFactory.getEyeuApi();
    }

    private void setSubmitEnabled(boolean enabled) {
        // Acts only on a real change, so the watcher can call this on every keystroke without
        // resetting the color each time. Enabled uses zi15, disabled uses zi7.
        if (submitView.isEnabled() != enabled) {
            submitView.setEnabled(enabled);
            submitView.setTextColor(getResources().getColor(enabled ? R.color.zi15 : R.color.zi7));
        }
    }

    private void bindListeners() {
        submitView.setOnClickListener(this);
        addView.setOnClickListener(this);
        feedBackEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher fires after every edit; clearing the box leaves an empty string
                // rather than null, so the button goes back to disabled.
                if (s != null) {
                    feedBackText = s.toString();
                }

                setSubmitEnabled(!TextUtils.isEmpty(feedBackText));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.setting_help_add:
                    // The picked image comes back through onResultOk under pickRequestCode.
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
                    break;
                case R.id.setting_help_submit:
                    submitFeedBack();
                    break;
                default:
                    break;
            }
        }
    }

    private void submitFeedBack() {
        // Loading stays visible until a callback in sendFeedBack dismisses it.
        showProgress();
        final List<String> urls = new ArrayList<>();
        final List<String> paths = new ArrayList<>();
        if (addGroupView != null) {
            // Only children tagged with a String under the add-button id count, and those are the
            // thumbnails made by addImageThumb.
            for (int i = 0; i < addGroupView.getChildCount(); i ++) {
                View view = addGroupView.getChildAt(i);
                if (view != null && view.getTag(R.id.setting_help_add) instanceof String) {
                    paths.add((String) view.getTag(R.id.setting_help_add));
                }
            }
        }
        // With no images, uploading is skipped and the text goes out at once with an empty URL
        // list.
        if (paths.isEmpty()) {
            sendFeedBack(urls);
            return;
        }
        // the feedback is sent once every upload has reported back; the callbacks run on the
        // main thread, so the count needs no lock
        final int[] pending = {paths.size()};
        // All uploads start at once, so URLs are collected in the order the uploads finish, not in
        // thumbnail order.
        for (String path : paths) {
            ((MainThreadTask) UploadHelper.createUploadTask(new File(path), 0,
                    new UploadCallback.Adapter() {
                        @Override
                        public void onSuccess(UploadResult uploadResult) {
                            urls.add(uploadResult.imageUrl);
                            uploadDone();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            uploadDone();
                        }

                        private void uploadDone() {
                            if (--pending[0] == 0) {
                                sendFeedBack(urls);
                            }
                        }
                    })).start();
        }
    }

    /**
     * Sends text, email and urls in one request. An accepted one closes the screen; a refused one
     * shows the server's message. Either failure only hides loading, so the user can submit again.
     */
    private void sendFeedBack(List<String> urls) {
        if (api != null) {
            // Sends feedBackText as last seen by the watcher, and the email exactly as typed,
            // which may be empty.
            api.feedBack(feedBackText, emailEdt.getText().toString(), urls).a(new d<ResponseData<Void>>() {
                @Override
                public void a(b_2<ResponseData<Void>> call, t<ResponseData<Void>> response) {
                    dismissProgress();
                    ResponseData<Void> body = response.e();
                    if (response.d() && body != null && body.isSuccess()) {
                        finish();
                    } else if (body != null && !TextUtils.isEmpty(body.toast)) {
                        Toast.makeText(SettingHelpActivity.this, body.toast, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void a(b_2<ResponseData<Void>> call, Throwable t) {
                    dismissProgress();
                }
            });

        }
    }

    @Override
    protected void onResultOk(int requestCode, Intent data) {
        super.onResultOk(requestCode, data);
        // Ignores other request codes and a pick with no data; a cancelled pick never gets here.
        if (pickRequestCode == requestCode && data != null) {
            Uri imageUri = data.getData();
            // A null path from a failed lookup is dropped by addImageThumb.
            String path = getPathFromUri(imageUri);
            addImageThumb(path);
        }
    }

    private String getPathFromUri(Uri uri) {
        String path = null;
        try {
            // Gallery content URIs resolve through the media store's DATA column; a null cursor
            // falls back to the URI's own path.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                path = uri.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path = cursor.getString(idx);
                } finally {
                    // Closed in finally so a failed read does not leave the cursor open.
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return path;
    }

    private void addImageThumb(String path) {
        if (path != null && addGroupView != null) {
            // Picks beyond maxImageCount are ignored; the add button is normally hidden by then.
            if (addGroupView.getChildCount() < maxImageCount) {
                final ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        thumbSize, thumbSize);
                // Only thumbnails after the first get a left gap, so the row starts flush.
                if (addGroupView.getChildCount() > 0) {
                    layoutParams.leftMargin = thumbMargin;
                }
                imageView.setLayoutParams(layoutParams);
                addGroupView.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(imageView);
                    }
                });
                // submitFeedBack reads this path back to upload it; the add-button id serves here
                // only as the tag key.
                imageView.setTag(R.id.setting_help_add, path);
                ImageLoader.with(this).load(path).into(imageView);
                // Example: with a limit of 3, adding the third thumbnail brings the count to 3 and
                // hides the add button.
                if (addGroupView.getChildCount() >= maxImageCount) {
                    addView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void removeImageThumb(View v) {
        if (addGroupView != null) {
            addGroupView.removeView(v);
            // Removing any thumbnail drops the count below the limit, so the add button is shown
            // again.
            addView.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteDialog(View view) {
        final String[] strings = new String[] {
               getString(R.string.delete),
               getString(R.string.cancel),
        };
        final View v = view;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is delete. Choosing cancel or dismissing the dialog leaves the thumbnail
                // in place.
                if (which == 0) {
                    removeImageThumb(v);
                }
            }
        });
        builder.show();
    }
}
