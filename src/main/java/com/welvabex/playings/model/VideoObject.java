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
    // channel title, shown as the author
    private String url;
    // view count
    private long duration;
    // length in seconds
    private int position;
    // favorite order; 0 = not a favorite
    private int width;
    // history order; 0 = not in history
    private int height;
    // local playlist id of the row
    private int rank;
    // published date (ISO text)
    private String rating;
    // liveBroadcastContent; never null
    private String privacy = "";
    // the user's rating: like, dislike or none; never null
    private String status = "none";
    private long viewCount;
    private long likeCount;
    private long timestamp;
    private String channelName;
    private String channelThumbnail;
    private String channelId;
    private String description;
    private String information;
    private String subtitle;
    // playlist item id
    private String language;
    // largest thumbnail URL
    private String tag;

    public VideoObject() {
    }

    protected VideoObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        url = in.readString();
        duration = in.readLong();
        position = in.readInt();
        width = in.readInt();
        height = in.readInt();
        rank = in.readInt();
        rating = in.readString();
        privacy = in.readString();
        status = in.readString();
        viewCount = in.readLong();
        likeCount = in.readLong();
        timestamp = in.readLong();
        channelName = in.readString();
        channelThumbnail = in.readString();
        channelId = in.readString();
        description = in.readString();
        information = in.readString();
        subtitle = in.readString();
        language = in.readString();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeInt(position);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rank);
        dest.writeString(rating);
        dest.writeString(privacy);
        dest.writeString(status);
        dest.writeLong(viewCount);
        dest.writeLong(likeCount);
        dest.writeLong(timestamp);
        dest.writeString(channelName);
        dest.writeString(channelThumbnail);
        dest.writeString(channelId);
        dest.writeString(description);
        dest.writeString(information);
        dest.writeString(subtitle);
        dest.writeString(language);
        dest.writeString(tag);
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
