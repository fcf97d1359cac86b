package com.calvanix.photoeditor.testing;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/** A device's cameras: takePicture hands over the picture file's JPEG, as the camera's picture format says. */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    /** The JPEG file that takePicture hands over (no bytes while there is none). */
    public static File picture;
    @RealObject
    Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
        try {
            jpeg.onPictureTaken(picture == null ? new byte[0] : Files.readAllBytes(picture.toPath()), camera);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
