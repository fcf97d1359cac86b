/*
 * Supplies ViewPager pages for a list of media items, building a zoomable photo view, a video page
 * with a thumbnail and a TextureView, or a GIF view according to each item's type. Photo pages,
 * GIF pages and video pages whose file exists are also kept in itemsByPosition, so callers can
 * fetch the live VideoItem or PhotoItem for a position; destroyItem removes them again. The
 * adapter doesn't play video itself: taps, play and pause clicks, surface readiness and surface
 * loss go out through the PublishSubjects, and subscribers act on the VideoItem's surface and
 * flags. lock() blocks photo taps and video clicks at once, and turns off zoom and the play button
 * on pages created afterward.
 */
package com.calvanix.photoeditor.edit;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.photo.zoom.widget.PhotoTapListener;
import com.photo.zoom.widget.ZoomImageView;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.IllustratorDimens;
import com.calvanix.photoeditor.gallery.MediaItem;
import com.calvanix.photoeditor.image.ImageLoadListener;
import com.calvanix.photoeditor.image.ImageLoader;
import com.calvanix.photoeditor.model.MediaInfo;

import java.io.File;
import java.util.List;

import rx.subjects.PublishSubject;

public class MediaPagerAdapter extends PagerAdapter {

    // image click
    public PublishSubject<Void> tapEvents = PublishSubject.create();

    /**
     * Fired only by the video click handler, once the page's surface is ready and the adapter
     * isn't locked; the item's playing flag decides which of the two fires.
     */
    public PublishSubject<VideoItem> videoPlayClicks = PublishSubject.create();
    public PublishSubject<VideoItem> videoPauseClicks = PublishSubject.create();
    /**
     * Fired from onSurfaceTextureAvailable when the adapter is locked or the page's autoPlay is
     * set, so subscribers can start playback without a click.
     */
    public PublishSubject<VideoItem> videoReady = PublishSubject.create();
    /**
     * Fires with null after a page's surface has been released.
     */
    public PublishSubject<Void> videoDestroyed = PublishSubject.create();
    public PublishSubject<Bitmap> bitmapEvents = PublishSubject.create();

    private List<MediaItem> mediaItems;
    /**
     * Keyed by page position, filled in instantiateItem and cleared in destroyItem, so only pages
     * the ViewPager currently holds can be found.
     */
    private SparseArray<PageItem> itemsByPosition;
    /**
     * touchEnabled gates every tap and click subject; locked also blocks photo taps and video
     * clicks, but not GIF taps.
     */
    private boolean touchEnabled = true;
    private boolean locked = false;
    /**
     * Target size from IllustratorDimens: photos are decoded to fit it, and the TextureView is
     * laid out against it.
     */
    private int surfaceWidth = IllustratorDimens.canvasWidth;
    private int surfaceHeight = IllustratorDimens.canvasHeight;

    public MediaPagerAdapter(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        itemsByPosition = new SparseArray<>();
    }

    /**
     * Notifying makes the ViewPager call getItemPosition for each existing page to decide which
     * pages to rebuild.
     */
    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        notifyDataSetChanged();
    }

    public void lock() {
        locked = true;
    }

    @Override
    public int getItemPosition(Object object) {
        PageItem page = (PageItem) object;
        if (page.position >= mediaItems.size()) {
            return POSITION_NONE;
        }
        String itemPath = mediaItems.get(page.position).path;
        if (!page.path.equals(itemPath)) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaItem mediaItem = mediaItems.get(position);

        // type 1: photo, 2: video, otherwise plain image
        PageItem item = null;
        if (mediaItem.type == MediaInfo.TYPE_PHOTO) {
            ZoomImageView photoView = new ZoomImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Locked photos are reset to scale 1 and can't be zoomed; this is set only at
            // creation, so calling lock() later leaves existing photo pages zoomable.
            if (locked) {
                photoView.setScale(1f);
                photoView.setZoomable(false);
            }
            // The photo is decoded no larger than the surface size, and fitCenter keeps its aspect
            // ratio.
            ImageLoader.with(container.getContext())
                    .asBitmap()
                    .load(mediaItem.path)
                    .fitCenter()
                    .override(surfaceWidth, surfaceHeight)
                    .listener(new ImageLoadListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                        }
                    })
                    .into(photoView);
            photoView.setOnPhotoTapListener(new PhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    // Checked at tap time, so setTouchEnabled and lock also affect photo pages
                    // that already exist.
                    if (touchEnabled && !locked) {
                        tapEvents.onNext(null);
                    }
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            PhotoItem photoItem = new PhotoItem(photoView);
            photoItem.path = mediaItem.path;
            photoItem.position = position;
            itemsByPosition.append(position, photoItem);
            item = photoItem;

        } else if (mediaItem.type == MediaInfo.TYPE_VIDEO) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflated without a parent; the container gives it MATCH_PARENT params when it is
            // added below.
            final View rootView = inflater.inflate(R.layout.layout_edit_video, null);
            final VideoItem videoItem = new VideoItem(rootView);
            File file = new File(mediaItem.path);
            videoItem.path = mediaItem.path;
            videoItem.position = position;

            // When the file is missing, the page is still shown but gets no click handler,
            // thumbnail or surface listener and isn't stored, so getVideoItem returns null for
            // that position.
            if (file.exists()) {
                // videoItem.locked is a snapshot taken now; the click handler and the surface
                // callback read the adapter's own locked field instead.
                videoItem.locked = locked;
                videoItem.videoPath = mediaItem.path;
                videoItem.textureView = (FixedTextureView) rootView.findViewById(R.id.texture_view);
                videoItem.thumbnail = (ImageView) rootView.findViewById(R.id.video_image);
                videoItem.playButton = rootView.findViewById(R.id.play);

                // Clicks do nothing until the surface exists. Playing pages go to videoPauseClicks
                // and others to videoPlayClicks.
                rootView.setOnClickListener(v -> {
                    if (touchEnabled) {
                        if (videoItem.surfaceReady && !locked) {
                            if (videoItem.playing) {
                                videoPauseClicks.onNext(videoItem);
                            } else {
                                videoPlayClicks.onNext(videoItem);
                            }
                        }
                    }
                });

                // The untransformed bitmap loaded from the video file supplies videoWidth and
                // videoHeight, which the surface callback later needs for layout.
                ImageLoader.with(container.getContext())
                        .asBitmap()
                        .load(file)
                        .dontTransform()
                        .listener(new ImageLoadListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // With a null resource no surface listener is attached, so
                                // surfaceReady stays false and clicks on this page are ignored.
                                if (resource != null) {
                                    videoItem.videoWidth = resource.getWidth();
                                    videoItem.videoHeight = resource.getHeight();

                                    videoItem.thumbnail.setImageBitmap(resource);
                                    videoItem.textureView.setVisibility(View.VISIBLE);
                                    videoItem.playButton.setVisibility((locked ? View.GONE : View.VISIBLE));
                                    // The listener is attached only once the thumbnail has
                                    // arrived, because layoutVideo needs videoWidth and
                                    // videoHeight from it.
                                    videoItem.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                                        @Override
                                        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                                            // The VideoItem owns this Surface until
                                            // onSurfaceTextureDestroyed releases it.
                                            videoItem.surface = new Surface(surfaceTexture);
                                            videoItem.surfaceReady = true;
                                            videoItem.textureView.layoutVideo(surfaceWidth, surfaceHeight, videoItem.videoWidth, videoItem.videoHeight);
                                            if (locked || videoItem.autoPlay) {
                                                videoReady.onNext(videoItem);
                                            }
                                        }

                                        @Override
                                        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                                        }

                                        @Override
                                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                                            // Clearing surfaceReady makes clicks ignored again,
                                            // and prepared is reset because the old surface is
                                            // gone.
                                            videoItem.surfaceReady = false;
                                            videoItem.prepared = false;
                                            if (videoItem.surface != null) {
                                                videoItem.surface.release();
                                                videoItem.surface = null;
                                            }
                                            videoDestroyed.onNext(null);

                                            // Returning true lets the TextureView release the
                                            // SurfaceTexture itself, so nothing may use it after
                                            // this callback.
                                            return true;
                                        }

                                        @Override
                                        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                                        }
                                    });
                                }
                                // Returning true marks the load as handled, which is why the
                                // bitmap is put on the thumbnail by hand above.
                                return true;
                            }
                        })
                        .into(videoItem.thumbnail);

                itemsByPosition.append(position, videoItem);
            }

            // Added whether or not the file exists, so isViewFromObject and destroyItem can still
            // match root.
            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            item = videoItem;
        } else {
            ImageView imageView = new ImageView(container.getContext());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Loaded as a GIF; taps on this page ignore locked.
            ImageLoader.with(container.getContext())
                    .asGif()
                    .load(mediaItem.path)
                    .into(imageView);

            ImageItem imageItem = new ImageItem(imageView);
            imageItem.path = mediaItem.path;
            imageItem.position = position;
            imageView.setOnClickListener(v -> {
                if (touchEnabled) {
                    tapEvents.onNext(null);
                }
            });
            itemsByPosition.append(position, imageItem);
            item = imageItem;
        }

        return item;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public VideoItem getVideoItem(int position) {
        PageItem item = itemsByPosition.get(position);
        // Returns null when no page is stored at the position or the page there is another type.
        if (item != null && item instanceof VideoItem) {
            return (VideoItem) item;
        }
        return null;
    }

    public PhotoItem getPhotoItem(int position) {
        PageItem item = itemsByPosition.get(position);
        if (item != null && item instanceof PhotoItem) {
            return (PhotoItem) item;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every branch removes the map entry; the last branch handles ImageItem, the only other
        // page type instantiateItem returns.
        if (object instanceof PhotoItem) {
            itemsByPosition.remove(position);
            container.removeView(((PhotoItem) object).photoView);

        } else if (object instanceof VideoItem) {
            itemsByPosition.remove(position);
            container.removeView(((VideoItem) object).root);

        } else {
            itemsByPosition.remove(position);
            container.removeView(((ImageItem) object).image);
        }
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    /**
     * A page matches only the exact view instantiateItem added for it: photoView, root or image.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean flag = true;

        if (object instanceof PhotoItem) {
            if (view != ((PhotoItem) object).photoView) {
                flag = false;
            }
        } else if (object instanceof VideoItem) {
            if (view != ((VideoItem) object).root) {
                flag = false;
            }
        } else {
            if (view != ((ImageItem) object).image) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * getItemPosition compares path and position against the current list.
     */
    private static class PageItem {
        public String path;
        public int position;
    }

    public static class PhotoItem extends PageItem {
        public ZoomImageView photoView;

        public PhotoItem(ZoomImageView photoView) {
            this.photoView = photoView;
        }
    }

    /**
     * Shared between the adapter's callbacks and subscribers: surface and surfaceReady follow the
     * TextureView's lifecycle, playing is only read here to choose play or pause, and prepared is
     * only cleared here.
     */
    public static class VideoItem extends PageItem {
        public View root;
        public FixedTextureView textureView;
        public ImageView thumbnail;
        public View playButton;
        public Surface surface;
        public String videoPath;

        public int videoWidth;
        public int videoHeight;

        public boolean playing = false;
        public boolean surfaceReady = false;
        public boolean prepared = false;
        public boolean locked = false;
        public boolean autoPlay = false;

        public VideoItem(View root) {
            this.root = root;
        }
    }

    public static class ImageItem extends PageItem {
        public ImageView image;

        public ImageItem(ImageView image) {
            this.image = image;
        }
    }
}
