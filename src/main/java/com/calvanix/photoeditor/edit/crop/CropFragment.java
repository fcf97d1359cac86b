package com.calvanix.photoeditor.edit.crop;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.base.mvp.FragmentPresenter;
import com.calvanix.photoeditor.base.mvp.MvpFragment;

import rx.subjects.PublishSubject;

/**
 * Hosts CropScreen. setData must be called before the view is created. The cropped bitmap goes
 * out on the result subject, a cancel on the cancel subject.
 */
public class CropFragment extends MvpFragment<FragmentPresenter, CropScreen> {

    private String path;
    private Bitmap bitmap;
    private PublishSubject<Bitmap> resultSubject;
    private PublishSubject<Void> cancelSubject;
    private boolean dataSet = false;

    public void setData(String path, Bitmap bitmap, PublishSubject<Bitmap> resultSubject,
                        PublishSubject<Void> cancelSubject) {
        this.path = path;
        this.bitmap = bitmap;
        this.resultSubject = resultSubject;
        this.cancelSubject = cancelSubject;
        dataSet = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without data the fragment removes itself and shows no view.
        if (!dataSet) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        screen = new CropScreen(getActivity(), view, bitmap, path, resultSubject, cancelSubject);
        // The screen now holds these references.
        bitmap = null;
        resultSubject = null;
        cancelSubject = null;
        return view;
    }
}
