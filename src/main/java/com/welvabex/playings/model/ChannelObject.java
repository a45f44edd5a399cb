package com.welvabex.playings.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube channel as the lists and the channel page carry it.
 */
public class ChannelObject implements Parcelable {

    private String id;
    private String title;
    private String avatar;
    private String banner;
    private long subscriberCount;
    private int videoCount;
    private String subscriptionId;

    public ChannelObject() {
    }

    protected ChannelObject(Parcel in) {
        id = in.readString();
        title = in.readString();
        avatar = in.readString();
        banner = in.readString();
        subscriberCount = in.readLong();
        videoCount = in.readInt();
        subscriptionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(avatar);
        dest.writeString(banner);
        dest.writeLong(subscriberCount);
        dest.writeInt(videoCount);
        dest.writeString(subscriptionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelObject> CREATOR = new Creator<ChannelObject>() {
        @Override
        public ChannelObject createFromParcel(Parcel in) {
            return new ChannelObject(in);
        }

        @Override
        public ChannelObject[] newArray(int size) {
            return new ChannelObject[size];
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
