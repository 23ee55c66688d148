// Stand-in for the Firebase SDK and backend (no Firebase artifact is served): a file under the
// stand-in storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder out = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(s);
        }
        return new StorageReference(storage, out.toString());
    }

    public UploadTask putFile(Uri uri) {
        try {
            File file = target();
            // Reads the URI's path as a local file, so content: URIs fail; the real SDK opens them
            // through the ContentResolver.
            Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return uploaded(file);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        try {
            File file = target();
            // The metadata is dropped, where the real upload stores it with the object.
            Files.write(file.toPath(), bytes);
            return uploaded(file);
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Void> delete() {
        File file = new File(storage.root(), path);
        if (file.isFile() && file.delete()) return Tasks.forResult(null);
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    private File target() throws IOException {
        if (path.isEmpty()) throw new IOException("Cannot upload to the root reference");
        File file = new File(storage.root(), path);
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        return file;
    }

    private static UploadTask uploaded(File file) {
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file))));
    }
}
