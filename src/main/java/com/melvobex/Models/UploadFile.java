/*
 * Pairs a java.io.File with an android.net.Uri, both set once in the constructor and read back
 * through two getters.
 */
package com.melvobex.Models;

public class UploadFile {
    private java.io.File file;
    private android.net.Uri fileUri;

    public UploadFile(java.io.File file, android.net.Uri fileUri) {
        this.file = file;
        this.fileUri = fileUri;
    }

    public java.io.File getFile() {
        return file;
    }

    public android.net.Uri getFileUri() {
        return fileUri;
    }
}
