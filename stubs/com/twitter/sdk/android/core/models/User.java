// Stand-in for Twitter Kit's user model (com.twitter.sdk.android.core.models.User), the fields the app reads.
package com.twitter.sdk.android.core.models;

/**
 * Has no getId() and is not Serializable, unlike Twitter Kit's User, which implements Identifiable
 * and Serializable.
 */
public class User {
    public final long id;
    public final String name;
    public final String screenName;
    public final String email;
    public final String description;
    public final int followersCount;
    public final int friendsCount;
    public final String lang;
    public final String location;
    public final String profileImageUrl;
    public final String profileImageUrlHttps;
    public final String timeZone;
    public final String url;
    public final int utcOffset;

    public User(long id, String name, String screenName, String email, String description,
                int followersCount, int friendsCount, String lang, String location,
                String profileImageUrl, String profileImageUrlHttps, String timeZone, String url,
                int utcOffset) {
        this.id = id;
        this.name = name;
        this.screenName = screenName;
        this.email = email;
        this.description = description;
        this.followersCount = followersCount;
        this.friendsCount = friendsCount;
        this.lang = lang;
        this.location = location;
        this.profileImageUrl = profileImageUrl;
        this.profileImageUrlHttps = profileImageUrlHttps;
        this.timeZone = timeZone;
        this.url = url;
        this.utcOffset = utcOffset;
    }
}
