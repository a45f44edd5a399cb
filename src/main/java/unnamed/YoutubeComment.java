/*
 * Mutable holder for one comment's author name, text, avatar URL, title and publish date.
 */
package unnamed;

public class YoutubeComment {
/**
 * Every field starts null until its setter is called.
 */
private String userName,comment,avatarUrl;
    private String title;
private String publishedDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string of name, title, comment and date; avatarUrl is not
        // included.
        return "YoutubeComment [userName=" + userName + ", title=" + title
                + ", comment=" + comment + ", publishedDate=" + publishedDate
                + "]";
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
