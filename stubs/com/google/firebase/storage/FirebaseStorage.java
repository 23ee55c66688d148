// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): Cloud Storage as
// files under one temporary folder, whose file: URLs serve as download URLs.
package com.google.firebase.storage;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private File root;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /**
     * Accepts this store's download URLs, gs://bucket/path and Firebase Storage https URLs
     * (.../o/<path>); anything else is not a storage URL.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        URI uri = URI.create(fullUrl);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String rootPath = root().toURI().getPath();
        if ("file".equals(uri.getScheme()) && path.startsWith(rootPath)) return getReference(path.substring(rootPath.length()));
        // The bucket in the host is ignored, where the real method rejects another bucket.
        if ("gs".equals(uri.getScheme())) return getReference(path);
        if ("https".equals(uri.getScheme()) && path.contains("/o/")) return getReference(path.substring(path.indexOf("/o/") + 3));
        throw new IllegalArgumentException("Not a storage URL: " + fullUrl);
    }

    synchronized File root() {
        if (root == null) {
            try {
                // A new temporary folder each process, so nothing outlives it, unlike a real
                // bucket.
                root = Files.createTempDirectory("firebase-storage").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return root;
    }
}
