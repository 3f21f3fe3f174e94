package com.melvobex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The device's document picker: the files a test puts here, served as content:// Uris. */
public class PickedFiles extends ContentProvider {
    static final String AUTHORITY = "com.melvobex.test.picked";
    /**
     * Keyed by the name given to put, which is also the last segment of the Uri it returns.
     */
    private static final Map<String, File> files = new HashMap<>();
    private static final Map<String, String> types = new HashMap<>();

    /** A file the user can pick, with that name, type and content. */
    static Uri put(android.content.Context context, String name, String type, byte[] content) throws IOException {
        // The prefix keeps these apart from other files in the same directory; putting the same
        // name again overwrites the file and both map entries.
        File f = new File(context.getFilesDir(), "picked-" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        files.put(name, f);
        types.put(name, type);
        // The name goes into the path unescaped, so it is expected to be a plain file name such as
        // big.pdf.
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = files.get(uri.getLastPathSegment());
        MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // An unknown name gives a cursor with both columns and no rows. The size comes from the
        // file on disk, for example 6291456 for the 6 * 1024 * 1024 byte array.
        if (f != null) c.addRow(new Object[]{uri.getLastPathSegment(), f.length()});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return types.get(uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = files.get(uri.getLastPathSegment());
        if (f == null) throw new FileNotFoundException(uri.toString());
        // Opened read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
