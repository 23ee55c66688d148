// Stand-in for the Firebase SDK and backend (no Firebase artifact is served).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String domain;
        private IosParameters ios;
        private AndroidParameters android;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.ios = parameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.android = parameters;
            return this;
        }

        /** The long link in the documented form, and a short link on the same domain named by its hash. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (domain == null || link == null) return Tasks.forException(new IllegalArgumentException("The link and the domain must be set"));
            Uri.Builder longLink = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (android != null) longLink.appendQueryParameter("apn", android.packageName);
            if (ios != null) {
                longLink.appendQueryParameter("ibi", ios.bundleId);
                if (ios.appStoreId != null) longLink.appendQueryParameter("isi", ios.appStoreId);
                if (ios.customScheme != null) longLink.appendQueryParameter("ius", ios.customScheme);
            }
            String code = Long.toString(longLink.build().toString().hashCode() & 0xffffffffL, 36);
            // Nothing registers this short link, so opening it does not lead back to the long link
            // as a Firebase short link does. Once link and domain are set, the returned task never
            // fails.
            final Uri shortLink = Uri.parse("https://" + domain + "/" + code);
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override public Uri getShortLink() { return shortLink; }
            });
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;
        final String customScheme;

        private IosParameters(Builder b) {
            bundleId = b.bundleId;
            appStoreId = b.appStoreId;
            customScheme = b.customScheme;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;
            private String customScheme;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public Builder setCustomScheme(String customScheme) {
                this.customScheme = customScheme;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(this);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
