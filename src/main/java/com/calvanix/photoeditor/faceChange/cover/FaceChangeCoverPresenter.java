/*
 * Turns a cover menu choice into an analytics event and a launch of the camera or the gallery
 * picker. Each launch uses the request code that FaceChangeCoverActivity.onActivityResult checks:
 * 1 for camera, 2 for album.
 */
package com.calvanix.photoeditor.faceChange.cover;

import android.app.Activity;

import com.bytedance.common.utility.g;
import com.calvanix.photoeditor.base.mvp.BasePresenter;
import com.calvanix.photoeditor.camera.common.CommonCameraActivity;
import com.calvanix.photoeditor.event.DefaultEventLogger;
import com.calvanix.photoeditor.gallery.FaceChangeGalleryActivity;
import com.calvanix.photoeditor.widget.MenuItem;

import org.json.JSONObject;

public class FaceChangeCoverPresenter extends BasePresenter{

    private static final String TAG = FaceChangeCoverPresenter.class.getSimpleName();

    Activity activity;

    public FaceChangeCoverPresenter(Activity activity){
        this.activity = activity;
    }


    /**
     * 菜单项点击
     */
    public void onMenuItemClick(MenuItem item){

        if(item == null){
            g.b(TAG, "clickMenu, item is null, will return");
            return;
        }

        g.b(TAG, "clickMenu, item.tag =" + item.tag);

        // Only the tag "camera" opens the camera. Every other tag opens the album.
        if("camera".equals(item.tag)){
            openCamera(item);
        }else{
            openAlbum(item);
        }
    }


    /**
     * 打开相机
     */
    private void openCamera(MenuItem item){
        // The event is logged inside a try with an empty catch and the launch sits in finally. A
        // failing JSON put or log call therefore never stops the camera from opening.
        try{
            JSONObject parameter = new JSONObject();
            parameter.put("mode", "camera");
            DefaultEventLogger.logEvent("change_face_upload_mode", parameter);
        }catch (Exception e){
        }finally {
            CommonCameraActivity.start(activity, true, "change_face_cover", 1);
        }
    }


    /**
     * 打开相册
     */
    private void openAlbum(MenuItem item){
        try{
            JSONObject parameter = new JSONObject();
            parameter.put("mode", "album");
            DefaultEventLogger.logEvent("change_face_upload_mode", parameter);
        }catch (Exception e){
        }finally {
            // Request code 2 lands in the non-camera branch of the activity's onActivityResult.
            FaceChangeGalleryActivity.start(activity, "change_face_cover", 2);
        }
    }

}
