package com.welvabex.playings.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube playlist as the lists and the account dialogs carry it.
 */
public class PlaylistObject implements Parcelable {

    private String title;
    // YouTube playlist id
    private String url;
    private String thumbnail;
    // number of videos
    private int count;
    // private playlist
    private boolean live;
    // published date
    private String author;
    // channel title
    private String description;

    public PlaylistObject() {
    }

    protected PlaylistObject(Parcel in) {
        title = in.readString();
        url = in.readString();
        thumbnail = in.readString();
        count = in.readInt();
        live = in.readByte() != 0;
        author = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumbnail);
        dest.writeInt(count);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(author);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaylistObject> CREATOR = new Creator<PlaylistObject>() {
        @Override
        public PlaylistObject createFromParcel(Parcel in) {
            return new PlaylistObject(in);
        }

        @Override
        public PlaylistObject[] newArray(int size) {
            return new PlaylistObject[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return url;
    }

    public void setId(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isPrivate() {
        return live;
    }

    public void setPrivate(boolean live) {
        this.live = live;
    }

    public void setPublishedAt(String author) {
        this.author = author;
    }

    public void setChannelTitle(String description) {
        this.description = description;
    }
}
