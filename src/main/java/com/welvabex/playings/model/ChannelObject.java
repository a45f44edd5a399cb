package com.welvabex.playings.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube channel as the lists and the channel page carry it.
 */
public class ChannelObject implements Parcelable {

    // channel id
    private String url;
    private String title;
    // avatar thumbnail URL
    private String description;
    // banner image URL
    private String avatar;
    // subscribers
    private long count;
    // number of videos
    private int type;
    // subscription id
    private String banner;

    public ChannelObject() {
    }

    protected ChannelObject(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        avatar = in.readString();
        count = in.readLong();
        type = in.readInt();
        banner = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(avatar);
        dest.writeLong(count);
        dest.writeInt(type);
        dest.writeString(banner);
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
