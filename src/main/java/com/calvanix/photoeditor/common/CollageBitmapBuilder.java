/*
 * Assembles photos into one collage bitmap, 1080 wide, laid out as a grid of equal cells. The
 * constructor fixes the grid, the cell size from layoutType, the top-left corner of each cell, the
 * output canvas and the selected watermark. Each addPhoto call then scales one photo to the cell
 * size and draws it into the next cell in row-major order. Once photoCount photos are drawn,
 * addPhoto returns the output bitmap, stamping the watermark first if asked. reset starts a fresh
 * canvas with the same layout, and clear releases everything.
 */
package com.calvanix.photoeditor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Pair;

import com.bytedance.article.common.utility.e;
import com.bytedance.common.utility.f;
import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.common.main.AppSettings;
import com.calvanix.photoeditor.edit.EditItem;
import com.calvanix.photoeditor.edit.medialib.illustrator.util.BitmapSaver;

import java.util.ArrayList;

public class CollageBitmapBuilder {

    private static final String TAG = CollageBitmapBuilder.class.getSimpleName();

    private static int defaultWidth = 1080;

    private int photoCount;
    private Context context;

    private int saveWidth = defaultWidth;
    private int saveHeight;

    private int singleWidth;
    private int singleHeight;

    private Bitmap saveBitmap;
    private Canvas canvas;
    private int photoIndex = 0;
    private int layoutType = 0;

    private ArrayList<Pair> leftCoordinates;

    private Bitmap frameBitmap;

    public CollageBitmapBuilder(int layoutType, int photoCount, boolean isHorizontal, Context context) {
        this(layoutType, photoCount, isHorizontal, context, 0, 0);
    }

    public CollageBitmapBuilder(int layoutType, int photoCount, boolean isHorizontal, Context context, int x, int y) {
        this.photoCount = photoCount;
        this.context = context;
        this.layoutType = layoutType;

        // 算出左侧坐标

        // 有几行几列
        int numX, numY;

        // More than two photos use a 2 x 2 grid. One or two photos use one column of two rows when
        // isHorizontal is true, otherwise one row of two columns.
        if (photoCount > 2) {
            numX = 2;
            numY = 2;
        } else {
            if (isHorizontal) {
                numX = 1;
                numY = 2;
            } else {
                numX = 2;
                numY = 1;
            }
        }

        g.b(TAG, "numX = " + numX + ", numY = " + numY);


        // 计算每张子图的宽高
        if (numX == 2) {
            singleWidth = saveWidth / 2;
        } else {
            singleWidth = saveWidth;
        }

        // 根据实际宽度算高度
        if (layoutType == 0) {
            // Cell height follows from cell width. For example, a 540 width gives 960 for type 0,
            // 720 for type 1, 540 for type 2 and 1080 for type 3.
            singleHeight = Math.round(singleWidth * 1.0f / 9 * 16);
        } else if (layoutType == 1) {
            singleHeight = Math.round(singleWidth * 1.0f / 3 * 4);
        } else if (layoutType == 2) {
            singleHeight = singleWidth;
        } else if (layoutType == 3) {
            singleHeight = Math.round(singleWidth * 1.0f / 9 * 18);
        } else if (layoutType == 4) {
            // Type 4 uses the caller's x:y ratio when both are positive; for example, x = 3, y = 4
            // with a 1080 cell width gives 1440. Otherwise it falls back to the type 3 ratio. Any
            // layoutType outside 0 to 4 leaves singleHeight at 0.
            if (x > 0 && y > 0) {
                singleHeight = Math.round(singleWidth * 1.0f / x * y);
            } else {
                singleHeight = Math.round(singleWidth * 1.0f / 9 * 18);
            }
        }

        if (numY == 2) {
            saveHeight = singleHeight * 2;
        } else {
            saveHeight = singleHeight;
        }

        // 根据有几行几列开始算
        g.b(TAG, "mSinglePhotoWidth = " + singleWidth + ", mSinglePhotoHeight = " + singleHeight);
        leftCoordinates = new ArrayList<>(photoCount);
        // With three photos and layoutType 1, the cell corners are (0,0), (540,0), (0,720) and
        // (540,720), so slots fill left to right, then top to bottom.
        for (int i = 0; i < numY; ++i) {
            for (int j = 0; j < numX; ++j) {
                int tempLeft = j * singleWidth;
                int tempTop = i * singleHeight;

                g.b(TAG, "x = " + tempLeft + ", y = " + tempTop);

                Pair<Integer, Integer> tempPair = new Pair<>(tempLeft, tempTop);
                leftCoordinates.add(tempPair);
            }
        }

        g.b(TAG, "mLeftCoordinates = " + leftCoordinates);

        // 创建保存图的画布
        g.b(TAG, "mSavePhotoWidth = " + saveWidth + ", mSavePhotoHeight = " + saveHeight);
        saveBitmap = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.RGB_565);
        canvas = new Canvas(saveBitmap);

        // 获取水印
        EditItem editItem = AppSettings.getInstance().getSelectedWatermark();
        frameBitmap = BitmapFactory.decodeResource(this.context.getResources(), editItem.drawableRes);
    }

    /**
     * 添加照片
     * @param bitmap
     * @return 如果返回为空，说明还没有完成
     */
    public Bitmap addPhoto(Bitmap bitmap, boolean running) {
        g.b(TAG, "addPhoto bitmap = " + bitmap);

        if (bitmap == null || f.a(leftCoordinates)) {
            return null;
        }

        g.b(TAG, "addPhoto bitmap.getWidth = " + bitmap.getWidth() + ", bitmap.getHeight() = " + bitmap.getHeight());

        Bitmap tempBitmap = BitmapSaver.scale(bitmap, new Pair<>(singleWidth, singleHeight));
        g.b(TAG, "addPhoto tempBitmap.getWidth = " + tempBitmap.getWidth() + ", tempBitmap.getHeight() = " + tempBitmap.getHeight());

        Rect src = new Rect(0,0, tempBitmap.getWidth(), tempBitmap.getHeight());
        // photoIndex selects the slot, so photos land in cells in the order they are added. The
        // destination takes its size from the scaled bitmap and is placed at the slot's top-left
        // corner.
        Pair<Integer, Integer> tempPair = leftCoordinates.get(photoIndex);
        Rect dst = new Rect(tempPair.first, tempPair.second, tempPair.first + tempBitmap.getWidth(), tempPair.second + tempBitmap.getHeight());

        // 画图
        canvas.drawBitmap(tempBitmap, src , dst, null);

        // Both the caller's bitmap and the scaled copy are recycled after drawing, so the caller
        // must not use the bitmap it passed in afterwards.
        bitmap.recycle();
        tempBitmap.recycle();

        ++photoIndex;

        // The watermark is drawn only on the call that completes the collage and only when running
        // is true. Every earlier call returns null.
        if (photoIndex == photoCount) {
            if (running) {
                drawFrame();
            }
            return saveBitmap;
        }

        return null;
    }

    private void drawFrame() {

        try {
            Bitmap bitmap = null;

            final int screenWidth = e.a(context);
            // The watermark scale is saveWidth over screenWidth; for example, 1080 / 720 = 1.5,
            // which is cut to 1.2 when the collage is wider than it is tall.
            float ratio = (float) saveWidth / (float) screenWidth;

            if (saveWidth > saveHeight) {
                ratio = 0.8f * ratio;
            }

            if (bitmap == null) {
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                bitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
            }

            // 水印的偏移

            final float baseLeftOffsetDp = 16;
            float leftOffsetDp = e.b(context, baseLeftOffsetDp);

            final float baseBottomOffsetDp = 12;
            float bottomOffsetDp = e.b(context, baseBottomOffsetDp);

            // The watermark sits in the bottom-right corner, inset from the right by leftOffsetDp
            // and from the bottom by bottomOffsetDp, both scaled by the same ratio as the image.
            int saveBitmapX = saveWidth - bitmap.getWidth() - (int) (leftOffsetDp * ratio);
            int saveBitmapY = saveHeight - bitmap.getHeight() - (int) (bottomOffsetDp * ratio);
            canvas.drawBitmap(bitmap, saveBitmapX, saveBitmapY, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空
     */
    public void clear() {
        g.b(TAG, "clear.....");
        photoCount = 0;
        context = null;

        saveWidth = defaultWidth;
        saveHeight = 0;

        singleWidth = 0;
        singleHeight = 0;

        // This recycles the current output bitmap, including one already returned by addPhoto.
        if (saveBitmap != null) {
            saveBitmap.recycle();
            saveBitmap = null;
        }

        canvas = null;

        photoIndex = 0;

        if (leftCoordinates != null) {
            leftCoordinates.clear();
            leftCoordinates = null;
        }

        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    /**
     * 重置， 用于改变画布后
     */
    public void reset() {
        // 清空图片索引
        photoIndex = 0;
        // 创建保存图的画布
        saveBitmap = Bitmap.createBitmap(saveWidth, saveHeight, Bitmap.Config.RGB_565);
        // The grid, slot coordinates and watermark stay as built. The previous output bitmap is
        // not recycled, so one returned earlier stays with its holder.
        canvas = new Canvas(saveBitmap);
    }

    public int getLayoutType() {
        return layoutType;
    }
}
