/*
 * Maps an album name to a child folder of the public Pictures directory without creating it;
 * callers make the folder when needed.
 */
package zentanor;

import android.os.Environment;

import java.io.File;

/**
 * Keeps each album in its own folder under the shared pictures directory.
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
