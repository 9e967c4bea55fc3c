/*
 * Takes a full-size photo in two calls placed around the camera app. dispatchTakePictureIntent
 * creates an empty, uniquely named JPEG file in the album folder, remembers its path and starts
 * the camera with that file as EXTRA_OUTPUT. Once the activity gets the result for its request
 * code, handleBigCameraPhoto broadcasts a media scan for the file and clears the path. photoPath
 * is the only state kept between the calls, so a second dispatch before handling replaces it.
 */
package helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.renrira.isfmobil.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zentanor.FroyoAlbumDirFactory;

/**
 * Asks the camera app for a full-size photo written into the app's album folder, and adds the
 * photo to the gallery once it is taken.
 */
public class PhotoCaptureHelper {
    private static final String TAG = "PhotoCaptureHelper";
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private Activity activity;
    /**
     * Absolute path of the file the camera was told to write; null when no photo is pending.
     */
    private String photoPath;

    public PhotoCaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Without a file to write into, no camera is started and the path stays null.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The file must exist before the camera starts, since its address goes into the
            // intent; if creating it fails, the camera is never started.
            File file = createImageFile();
            photoPath = file.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(takePictureIntent, requestCode);
        } catch (IOException e) {
            Log.d(TAG, "createImageFile:" + e.getMessage());
            photoPath = null;
        }
    }

    /**
     * Adds the taken photo to the gallery and forgets its path.
     */
    public void handleBigCameraPhoto() {
        // Nothing is broadcast when no dispatch succeeded or when the photo was already handled.
        if (photoPath != null) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(new File(photoPath)));
            activity.sendBroadcast(mediaScanIntent);
            photoPath = null;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Timestamp to the second, in the default locale. createTempFile adds random digits after
        // the prefix, so two photos taken in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File albumDir = new FroyoAlbumDirFactory().getAlbumStorageDir(activity.getString(R.string.album_name));
        // An existing folder is used as is. mkdirs also creates missing parents, and only a
        // failure to create the folder reaches the caller, as an IOException.
        if (!albumDir.isDirectory() && !albumDir.mkdirs()) {
            throw new IOException("failed to create directory " + albumDir);
        }
        // The name is IMG_, the timestamp, an underscore, createTempFile's digits and .jpg, and
        // the empty file is created at once.
        return File.createTempFile(JPEG_FILE_PREFIX + timeStamp + "_", JPEG_FILE_SUFFIX, albumDir);
    }
}
