/*
 * Read-only content provider that serves files from the app's assets. The URI path without its
 * leading slash is used as the asset path. Both open calls return an `AssetManager.openFd`
 * descriptor and turn I/O failures into `FileNotFoundException` with a localized message. `query`
 * returns a single row with the name, the size when known, a type and `_data`. Every file is
 * reported as `image/jpeg`, and `insert`, `update` and `delete` change nothing.
 */
package com.mivorio.dev623845.app680998;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in `onCreate` and shared by the open and query methods.
     */
    private AssetManager assets;

    private static String getErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = assets.openFd(assetPath);
        } catch (IOException ex) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        return assetFileDescriptor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Always returns null; file content is provided only through the asset-descriptor methods.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = assets.openFd(assetPath);
        } catch (IOException ex) {
            throw new FileNotFoundException(getErrorMessage(uri));
        }
        return assetFileDescriptor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Stays 0 when the asset cannot be opened, which marks the size as unknown.
        long fileSize = 0;
        String assetPath = uri.getPath().substring(1);
        if (assetPath != null) {
            // First try to get a source file descriptor
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                // The descriptor is opened only to read its length and is closed in the finally
                // block. An open failure is ignored and leaves the size at 0.
                assetFileDescriptor = assets.openFd(assetPath);
                if (assetFileDescriptor != null) {
                    fileSize = assetFileDescriptor.getLength();
                }
            } catch (IOException ex) {
            } finally {
                if (assetFileDescriptor != null) {
                    try {
                        assetFileDescriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        final String[] columns;
        final MatrixCursor matrixCursor;
        // With a size of 0 the size column is left out entirely, so missing assets and empty ones
        // look the same.
        if (fileSize == 0) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"};
        }
        matrixCursor = new MatrixCursor(columns);
        // Values follow the column order. The display name and `_data` are both the last path
        // segment, for example `a.jpg`.
        matrixCursor.addRow((fileSize == 0)
                ?
                new Object[]{uri.getLastPathSegment(),
                        "image/jpeg", uri.getLastPathSegment()}
                :
                new Object[]{uri.getLastPathSegment(), fileSize,
                        "image/jpeg", uri.getLastPathSegment()});
        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
