// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.storage;

/**
 * Holds only the content type, which putBytes ignores.
 */
public class StorageMetadata {
    private final String contentType;

    private StorageMetadata(String contentType) {
        this.contentType = contentType;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType);
        }
    }
}
