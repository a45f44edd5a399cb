package com.welvabex.playings.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video as the lists, the player and the local database carry it.
 */
public class VideoObject implements Parcelable {

    // YouTube video id; never null
    private String id = "";
    private String title;
    private String thumbnail;
    private String author;
    private long viewCount;
    // in seconds
    private int duration;
    // 0 = not a favorite
    private int favoriteOrder;
    // 0 = not in history
    private int historyOrder;
    private int localPlaylistId;
    private String publishedAt;
    // never null
    private String liveBroadcastContent = "";
    // the user's rating: like, dislike or none; never null
    private String rating = "none";
    private long likeCount;
    private long dislikeCount;
    private long subscriberCount;
    private String channelName;
    private String channelThumbnail;
    private String channelId;
    private String category;
    private String description;
    private String subscriptionId;
    private String playlistItemId;
    private String largestThumbnail;

    public VideoObject() {
    }

    protected VideoObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        author = in.readString();
        viewCount = in.readLong();
        duration = in.readInt();
        favoriteOrder = in.readInt();
        historyOrder = in.readInt();
        localPlaylistId = in.readInt();
        publishedAt = in.readString();
        liveBroadcastContent = in.readString();
        rating = in.readString();
        likeCount = in.readLong();
        dislikeCount = in.readLong();
        subscriberCount = in.readLong();
        channelName = in.readString();
        channelThumbnail = in.readString();
        channelId = in.readString();
        category = in.readString();
        description = in.readString();
        subscriptionId = in.readString();
        playlistItemId = in.readString();
        largestThumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(author);
        dest.writeLong(viewCount);
        dest.writeInt(duration);
        dest.writeInt(favoriteOrder);
        dest.writeInt(historyOrder);
        dest.writeInt(localPlaylistId);
        dest.writeString(publishedAt);
        dest.writeString(liveBroadcastContent);
        dest.writeString(rating);
        dest.writeLong(likeCount);
        dest.writeLong(dislikeCount);
        dest.writeLong(subscriberCount);
        dest.writeString(channelName);
        dest.writeString(channelThumbnail);
        dest.writeString(channelId);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeString(subscriptionId);
        dest.writeString(playlistItemId);
        dest.writeString(largestThumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFavoriteOrder() {
        return favoriteOrder;
    }

    public void setFavoriteOrder(int favoriteOrder) {
        this.favoriteOrder = favoriteOrder;
    }

    public int getHistoryOrder() {
        return historyOrder;
    }

    public void setHistoryOrder(int historyOrder) {
        this.historyOrder = historyOrder;
    }

    public int getLocalPlaylistId() {
        return localPlaylistId;
    }

    public void setLocalPlaylistId(int localPlaylistId) {
        this.localPlaylistId = localPlaylistId;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getLiveBroadcastContent() {
        return liveBroadcastContent;
    }

    public void setLiveBroadcastContent(String liveBroadcastContent) {
        this.liveBroadcastContent = liveBroadcastContent;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelThumbnail() {
        return channelThumbnail;
    }

    public void setChannelThumbnail(String channelThumbnail) {
        this.channelThumbnail = channelThumbnail;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setPlaylistItemId(String playlistItemId) {
        this.playlistItemId = playlistItemId;
    }

    public void setLargestThumbnail(String largestThumbnail) {
        this.largestThumbnail = largestThumbnail;
    }
}
