/*
 * Abstract hook that maps an album name to a storage directory File.
 */
package zentanor;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
