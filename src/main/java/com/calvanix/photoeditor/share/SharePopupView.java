/*
 * Builds the share panel in code as one equal-width text button per channel and sends the current
 * media to the chosen channel's app. setup or show stores the host activity, the media types and
 * URIs and an optional text. A click goes through onChannelClick, which tells the listener and
 * then calls share; for Instagram, share instead waits for the listener's callback. share picks a
 * single or multiple send intent and a MIME type from the media types. It then either targets the
 * channel's installed app or opens a chooser, and it hides the panel once an app has started.
 */
package com.calvanix.photoeditor.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvanix.photoeditor.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The share panel (res/layout/layout_share_popup.xml, inflated from a ViewStub): one button per
 * channel. A channel hands the media to its app by ACTION_SEND ("More" lets the user choose the
 * app). Media types: 1 photo, 2 video, 3 GIF.
 * <p>
 * The listener hears every channel click. For Instagram it gets a ShareCallback as well and the
 * share waits until the listener calls onComplete (it may first swap the media with
 * setSharedMediaUri).
 */
public class SharePopupView extends LinearLayout {

    /**
     * onComplete runs share for the clicked channel each time it is called; if it is never called,
     * nothing is shared.
     */
    public interface ShareCallback {
        void onComplete();
    }

    public interface ChannelClickListener {
        void onChannelClick(String channel);

        /**
         * Called instead of the one-argument form only for the Instagram button.
         */
        void onChannelClick(String channel, ShareCallback callback);
    }

    private static final class Channel {
        final int name;
        /**
         * Null means no app is targeted and a chooser always opens.
         */
        final String packageName;

        Channel(int name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }
    }

    /**
     * Kept in its own constant so onChannelClick can pick out the Instagram button by identity.
     */
    private static final Channel INSTAGRAM = new Channel(R.string.app_instagram, "com.instagram.android");
    /**
     * Buttons appear left to right in this order.
     */
    private static final Channel[] CHANNELS = {
            INSTAGRAM,
            new Channel(R.string.share_facebook, "com.facebook.katana"),
            new Channel(R.string.share_whatsapp, "com.whatsapp"),
            new Channel(R.string.share_messenger, "com.facebook.orca"),
            new Channel(R.string.share_twitter, "com.twitter.android"),
            new Channel(R.string.share_more, null),
    };

    private Activity activity;
    /**
     * Empty arrays rather than null, so share and mimeType can read lengths before any setup call.
     */
    private int[] types = new int[0];
    private Uri[] uris = new Uri[0];
    private String text;
    private ChannelClickListener channelClickListener;

    public SharePopupView(Context context) {
        this(context, null);
    }

    public SharePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        // 12dp converted to pixels: at density 2.0, 12 × 2.0 = 24 px.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        for (final Channel channel : CHANNELS) {
            TextView button = new TextView(context);
            button.setText(channel.name);
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChannelClick(channel);
                }
            });
            // Width 0 with weight 1 gives each of the six buttons an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setChannelClickListener(ChannelClickListener listener) {
        this.channelClickListener = listener;
    }

    /** Replaces the media to share, keeping their types. */
    public void setSharedMediaUri(Uri[] mediaUris) {
        // A null array becomes empty, which makes share return without doing anything.
        this.uris = mediaUris != null ? mediaUris : new Uri[0];
    }

    /** What the next share sends: types[i] is the media type of uris[i]; text may be null. */
    public void setup(Activity host, int[] mediaTypes, Uri[] mediaUris, String shareText) {
        this.activity = host;
        this.types = mediaTypes != null ? mediaTypes : new int[0];
        setSharedMediaUri(mediaUris);
        this.text = shareText;
    }

    public void show(Activity host, int[] mediaTypes, Uri[] mediaUris, String shareText) {
        setup(host, mediaTypes, mediaUris, shareText);
        show();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Forgets the media of the last share. */
    public void reset() {
        // Visibility, host and listener are kept; only the shared content is cleared.
        types = new int[0];
        uris = new Uri[0];
        text = null;
    }

    private void onChannelClick(final Channel channel) {
        String name = getResources().getString(channel.name);
        // Without a listener, every channel, Instagram included, shares at once.
        if (channelClickListener != null) {
            if (channel == INSTAGRAM) {
                channelClickListener.onChannelClick(name, new ShareCallback() {
                    @Override
                    public void onComplete() {
                        share(channel);
                    }
                });
                // The share now waits for the listener to call onComplete.
                return;
            }
            channelClickListener.onChannelClick(name);
        }
        share(channel);
    }

    /** Sends the media to the channel's app; "More" (or an app that is not installed) asks the user. */
    void share(Channel channel) {
        // Falls back to the view's own context when setup was never given a host.
        Context context = activity != null ? activity : getContext();
        // With no media the click does nothing and the panel stays open.
        if (uris.length == 0) {
            return;
        }
        Intent send;
        if (uris.length == 1) {
            send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_STREAM, uris[0]);
        } else {
            send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        }
        send.setType(mimeType());
        if (!TextUtils.isEmpty(text)) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Lets the receiving app read content URIs that it could not open on its own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = send;
        // An uninstalled target app falls back to a chooser titled with the channel's name.
        if (channel.packageName != null && isInstalled(context, channel.packageName)) {
            send.setPackage(channel.packageName);
        } else {
            intent = Intent.createChooser(send, getResources().getString(channel.name));
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // The panel hides only when an app was started; otherwise a toast tells the user that
            // no app was found.
            hide();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.share_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private String mimeType() {
        String mime = null;
        for (int i = 0; i < uris.length; i++) {
            // Entries past the end of types count as photos; for example, types {3} with two URIs
            // gives image/gif and then image/jpeg.
            int type = i < types.length ? types[i] : 1;
            String m = type == 2 ? "video/mp4" : type == 3 ? "image/gif" : "image/jpeg";
            if (mime == null) {
                mime = m;
            } else if (!mime.equals(m)) {
                return "*/*";
            }
        }
        // Null only when uris is empty, a case that share has already returned on.
        return mime;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * reported as false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
