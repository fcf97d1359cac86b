/*
 * Binds one page of Sticker items into circular tiles, where the end items of a page can act as
 * arrow tiles toward neighbouring pages. pageIndex and pageCount, set by setStickers, setPageState
 * or shiftPages, decide in onBindViewHolder whether a slot shows an arrow icon or the sticker's
 * images, and which tiles are rotated. Download state is shown by a progress view and a
 * background, and updateSticker refreshes only that with a payload of 1. Clicks report the
 * position and the horizontal center of the tile on screen.
 */
package com.calvanix.photoeditor.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.effect.Sticker;
import com.calvanix.photoeditor.camera.utils.FilterIconUtils;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.image.BitmapUtils;
import com.calvanix.photoeditor.image.ImageLoadListener;
import com.calvanix.photoeditor.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private final LayoutInflater inflater;
    private Context context;

    private List<Sticker> stickers = new ArrayList<>();

    /**
     * Applied as the rotation of every tile except the ends that face another page; set only
     * through setPageState.
     */
    private int rotationAngle;

    private int pageIndex;
    private int pageCount;

    private int leftIconRes = R.drawable.mask_more_white_left;
    private int rightIconRes = R.drawable.mask_more_white_right;

    private Animation loadingAnimation;
    /**
     * Created with no Looper argument, so it posts to the thread that built the adapter.
     */
    private Handler handler = new Handler();

    public StickerAdapter(Context context, OnStickerClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.themeIndex = AppSettings.getInstance().getUserLastGender();
        this.themeKey = AppSettings.getInstance().getUserCountry(context);
        loadingAnimation = AnimationUtils.loadAnimation(this.context,R.anim.loading_dialog_animation);
    }

    /**
     * Sends no change notification, so items already on screen keep their old binding until
     * something rebinds them.
     */
    public void setStickers(List<Sticker> stickers, int pageIndex, int pageCount) {
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.stickers.clear();
        if (stickers != null && !stickers.isEmpty()) {
            this.stickers.addAll(stickers);
        }
    }

    /**
     * Returns the adapter's own list, so edits made through it skip any change notification.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void insertSticker(int position, Sticker sticker) {
        stickers.add(position, sticker);
        notifyItemInserted(position);
        // Items after the insertion point move down by one, and click handlers and edge checks use
        // bound positions, so those items are rebound too; with 9 items and position 3 the list
        // grows to 10 and items 3 through 9 are refreshed.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void shiftPages() {
        // Raising both by one keeps pageCount - 1 - pageIndex, the number of pages after this one,
        // unchanged.
        ++pageIndex;
        ++pageCount;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position, List<Object> payloads) {
        if (stickers == null || stickers.isEmpty() || position >= stickers.size()) {
            return;
        }

        // Arrow tiles are the last item on any page but the last and the first item on any page
        // but the first. For pageCount 3, page 0 has an arrow at its end, page 1 at both ends and
        // page 2 at its start, and a single page has none; the sticker stored in that slot is not
        // shown.
        if(pageIndex != pageCount - 1 && position == getItemCount() - 1 || pageIndex != 0 && position == 0) {

            holder.circleBackground.setVisibility(View.INVISIBLE);
            holder.fxIcon.setVisibility(View.INVISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.background.setVisibility(View.INVISIBLE);
            // Position 0 points back with leftIconRes, and the last slot points forward with
            // rightIconRes.
            holder.faceImage.setImageResource(position == 0 ? leftIconRes : rightIconRes);
            holder.flagIcon.setVisibility(View.GONE);
        } else {
            final Sticker sticker = stickers.get(position);

            // if sticker is null, it simply does not display.
            if (sticker == null) {
                // Returning here also skips the click listener and rotation below, so the recycled
                // view keeps those from its previous binding.
                return;
            }
            // Download state is refreshed before the payload check, so a payload-only rebind still
            // updates it.
            updateDownloadState(sticker,holder);
            // payload 1 means only the download state changed
            if (payloads != null && payloads.size() > 0) {
                int state = (int) payloads.get(payloads.size() - 1);
                switch (state) {
                    case 0:
                        break;
                    // Payload 1 comes from updateSticker; stopping here keeps the images, listener
                    // and rotation from the last full bind.
                    case 1:
                        return;
                }
            }

            // Stickers with an fx or background icon are drawn in layers: a themed base icon from
            // FilterIconUtils in faceImage, the background in circleBackground (a white circle on
            // error) and the fx image on top. Other stickers load their plain icon into faceImage.
            // Loads start only when BitmapUtils.isContextValid accepts the context.
            if (!TextUtils.isEmpty(sticker.fx_icon) || !TextUtils.isEmpty(sticker.bg_icon)) {
                holder.circleBackground.setVisibility(View.VISIBLE);
                holder.fxIcon.setVisibility(View.VISIBLE);
                holder.faceImage.setImageResource(FilterIconUtils.getIconRes(context,themeKey,themeIndex));
                if (!TextUtils.isEmpty(sticker.bg_icon) && BitmapUtils.isContextValid(context)) {
                    ImageLoader.with(context)
                            .load(sticker.bg_icon)

                            .centerCrop()
                            .thumbnail(0.5f)
                            .error(R.mipmap.ic_whitecircle)
                            .into(holder.circleBackground);
                }

                if (BitmapUtils.isContextValid(context)) {
                    ImageLoader.with(context)
                            .load(sticker.fx_icon)

                            .centerCrop()
                            .thumbnail(0.5f)
                            .into(holder.fxIcon);
                }
            } else if (!TextUtils.isEmpty(sticker.icon)) {
                holder.circleBackground.setVisibility(View.INVISIBLE);
                holder.fxIcon.setVisibility(View.INVISIBLE);
                if (BitmapUtils.isContextValid(context)) {
                    ImageLoader.with(context)
                            .load(sticker.icon)

                            .centerCrop()
                            .thumbnail(0.5f)
                            .listener(new ImageLoadListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // The fallback load of localIcon is posted rather than started
                                    // inside the failure callback, so it begins after Glide has
                                    // finished handling the failed request; mask_default shows if
                                    // that load also fails.
                                    handler.post(() -> {
                                        if (BitmapUtils.isContextValid(context)) {
                                            ImageLoader.with(context)
                                                    .load(sticker.localIcon)

                                                    .centerCrop()
                                                    .error(R.drawable.mask_default)
                                                    .into(holder.faceImage);
                                        }
                                    });
                                    return super.onLoadFailed(e, model, target, isFirstResource);
                                }
                            })
                            .into(holder.faceImage);
                }
            }

            holder.flagIcon.setVisibility(sticker.name.contains("YY") ? View.VISIBLE : View.GONE);
        }

        if (listener != null) {
            // The listener field is checked again at click time because it is public and can
            // change after binding; the click reports the position captured at bind time and the
            // center of the visible rect, so left 100 and right 260 give 180.
            holder.root.setOnClickListener(view -> {
                Rect outRect = new Rect();
                holder.root.getGlobalVisibleRect(outRect);
                if (listener != null)
                    listener.onStickerClick(position, (outRect.left + outRect.right) / 2);
            });
        } else {
            holder.root.setOnClickListener(null);
        }

        // Ends that face another page are left unrotated: on a middle page both ends, on the first
        // page only the last item, and on the last page only the first item. On a single page
        // pageIndex is 0, so the last item is the one left unrotated.
        if (pageIndex > 0 && pageIndex < pageCount - 1) {
            holder.root.setRotation(position == 0 || position == getItemCount() - 1 ? 0 : rotationAngle);
        } else if (pageIndex == 0) {
            holder.root.setRotation(position == getItemCount() - 1 ? 0 : rotationAngle);
        } else if (pageIndex == pageCount - 1) {
            holder.root.setRotation(position == 0 ? 0 : rotationAngle);
        }

    }

    /**
     * All binding happens in the payload overload, which RecyclerView calls; this overload is left
     * empty.
     */
    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(inflater.inflate(R.layout.item_mask, parent, false));
    }

    private void updateDownloadState(Sticker sticker,StickerViewHolder holder) {
        if (sticker.isDownloading()) {
            // The animation starts only when none is running, so repeated binds during a download
            // do not restart it.
            if (holder.progressView.getAnimation() == null)
                holder.progressView.startAnimation(loadingAnimation);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.background.setVisibility(View.VISIBLE);
        } else {
            if (sticker.isDownloaded()) {
                holder.progressView.clearAnimation();
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.background.setVisibility(View.INVISIBLE);
            } else {
                // Neither downloading nor downloaded: the progress view stops and hides, but the
                // background stays visible, unlike the downloaded state.
                holder.progressView.clearAnimation();
                holder.progressView.setVisibility(View.INVISIBLE);
                holder.background.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        CircleImageView circleBackground;

        CircleImageView faceImage;

        CircleImageView fxIcon;

        View progressView;

        ImageView background;

        ImageView flagIcon;

        RelativeLayout root;

        StickerViewHolder(View view) {
            super(view);
            circleBackground = (CircleImageView) view.findViewById(R.id.circle_background);
            faceImage = (CircleImageView) view.findViewById(R.id.face_image);
            fxIcon = (CircleImageView) view.findViewById(R.id.fx_icon);
            progressView = view.findViewById(R.id.progress_view);
            background = (ImageView) view.findViewById(R.id.background);
            flagIcon = (ImageView) view.findViewById(R.id.flag_icon);
            root = (RelativeLayout) view.findViewById(R.id.root);
        }

    }

    public OnStickerClickListener listener;

    public interface OnStickerClickListener {
        void onStickerClick(int index,int mLeftOrRight);
    }

    public void setPageState(int rotationAngle, int pageIndex, int pageCount) {
        this.rotationAngle = rotationAngle;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public void setIconRes(int leftRes, int rightRes) {
        this.leftIconRes = leftRes;
        this.rightIconRes = rightRes;
        // Only arrow tiles use these icons, so only the slots that can hold one are refreshed: the
        // last item on the first page, item 0 on the last page and both ends on a middle page.
        if (pageIndex == 0) {
            notifyItemChanged(getItemCount() - 1);
        } else if (pageIndex == pageCount - 1) {
            notifyItemChanged(0);
        } else {
            notifyItemChanged(0);
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void updateSticker(Sticker sticker,int index) {
        // Only the status is copied, and only when the index is inside the list and the md5
        // matches the stored sticker, so an update aimed at a slot that now holds another sticker
        // is ignored.
        if (stickers != null && stickers.size() > index && sticker != null && sticker.md5 != null && sticker.md5.equals(stickers.get(index).md5)) {
            stickers.get(index).setStatus(sticker.getStatus());
            notifyItemChanged(index,1);
        }

    }

    /**
     * Passed to FilterIconUtils.getIconRes for the base icon of layered stickers; first read from
     * AppSettings in the constructor.
     */
    private int themeIndex;
    private String themeKey;

    public void setThemeIndex(int themeIndex) {
        // Nothing happens if the index is unchanged; otherwise the country key is re-read from
        // AppSettings as well, and every item rebinds with the new themed icon.
        if (this.themeIndex != themeIndex) {
            this.themeIndex = themeIndex;
            this.themeKey = AppSettings.getInstance().getUserCountry(context);
            notifyDataSetChanged();
        }
    }
}
