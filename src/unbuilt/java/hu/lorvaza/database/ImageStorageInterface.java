/*
 * Declares the storage operations for image files: saving raw bytes or a compressed Bitmap, naming
 * files from image data, resolving paths, loading and deleting. loadImage has the Kotlin suspend
 * shape, delivering its Bitmap through the Continuation.
 */
package hu.lorvaza.database;

import android.graphics.Bitmap;

import images.ImageFile;

import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;

import imageloader.ImageRequest;

public interface ImageStorageInterface {

    void saveBytes(String filepath, byte[] data) throws FileNotFoundException;

    void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat compressFormat);

    String generateFilename(byte[] imageData);

    Object loadImage(ImageRequest imageRequest, Continuation<? super Bitmap> cont);

    void deleteImage(ImageFile image);

    String getFilePath(ImageFile imageFile);

    String resolvePath(String fileName);

    String getStorageDirectory();

    /**
     * A checked exception that no method here declares, so implementations must wrap it to report
     * a naming failure from generateFilename.
     */
    final class FilenameGenerationException extends Exception {

        public FilenameGenerationException() {
            super();
        }

        public FilenameGenerationException(String message) {
            super(message);
        }
    }
}
