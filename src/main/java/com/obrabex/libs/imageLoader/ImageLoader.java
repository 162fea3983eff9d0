/*
 * Each entry method records whether to crop and starts an external activity with its own request
 * code. onActivityResult maps that code to a file in the cache folder, starts the crop step when
 * one was asked for, and otherwise reports the file to the listener. Camera, gallery and crop each
 * write to a fixed file name of their own, so a new pick overwrites the last one. The crop flag
 * lives in the instance and is read only when the result comes back, so the same instance must
 * receive that result.
 */
package com.obrabex.libs.imageLoader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the gallery, has the system crop it when asked, and hands
 * the resulting file to the listener. The activity must pass its onActivityResult on.
 */
public class ImageLoader {
    /**
     * These request codes let onActivityResult ignore results meant for other parts of the
     * activity.
     */
    private static final int REQUEST_CAMERA = 0x3a01;
    private static final int REQUEST_GALLERY = 0x3a02;
    private static final int REQUEST_CROP = 0x3a03;
    private static final int CROP_SIZE = 400;

    public interface ImageLoadListener {
        void onSuccess(File file);

        void onFailed(String msg);
    }

    private Activity activity;
    private ImageLoadListener listener;
    private boolean crop;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void takeAndCutPhotoFromCamera(boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into camera.jpg, so onActivityResult reads that file and not
        // the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile("camera.jpg")));
        start(intent, REQUEST_CAMERA);
    }

    public void chooseAndCutPhotoFromLocal(boolean crop) {
        this.crop = crop;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled or failed step ends quietly, with no callback to the listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File picture;
        if (requestCode == REQUEST_CROP) {
            picture = getFile("crop.jpg");
        } else if (requestCode == REQUEST_CAMERA) {
            picture = getFile("camera.jpg");
        } else {
            // A gallery result gives only a content uri, so its bytes are copied into gallery.jpg;
            // a missing uri or a failed copy yields null.
            picture = copyToFile(data == null ? null : data.getData(), getFile("gallery.jpg"));
        }
        if (picture == null || !picture.exists()) {
            fail("no picture");
        } else if (crop && requestCode != REQUEST_CROP) {
            startCrop(picture);
        } else if (listener != null) {
            listener.onSuccess(picture);
        }
    }

    private void startCrop(File picture) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(picture), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // The cropped image is written to crop.jpg instead of being returned in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile("crop.jpg")));
        start(intent, REQUEST_CROP);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    private File copyToFile(Uri uri, File file) {
        if (uri == null) {
            return null;
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private File getFile(String name) {
        // Falls back to the internal cache when external storage is unavailable.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        dir.mkdirs();
        return new File(dir, "image_loader_" + name);
    }

    private void fail(String msg) {
        if (listener != null) {
            listener.onFailed(msg);
        }
    }
}
