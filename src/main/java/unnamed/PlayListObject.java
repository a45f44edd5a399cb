/*
 * Holds one playlist's local id, YouTube playlist id, name, image reference, item count and list
 * position as mutable fields.
 */
package unnamed;

public class PlayListObject  {
    private int idAuto;
    /**
     * Fields start at 0 or empty strings, so a default-constructed object returns no null from its
     * getters unless a setter is given null.
     */
    private int playlistId = 0;
    private String youtubePlaylistId = "";
    private String name ="";
    private String image = "";
    private int count = 0;
    private int position =0;

    public PlayListObject(){

    }
    /**
     * Leaves idAuto and position at 0 and youtubePlaylistId empty.
     */
    public PlayListObject(int playlistId,String name,String image,int count){
        this.playlistId = playlistId;
        this.name = name;
        this.image = image;
        this.count = count;
    }

    public int getPosition(){
        return position;
    }

    public void setIdAuto(int idAuto) {
        this.idAuto = idAuto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getYoutubePlaylistId() {
        return youtubePlaylistId;
    }

    public void setYoutubePlaylistId(String youtubePlaylistId) {
        this.youtubePlaylistId = youtubePlaylistId;
    }

    @Override
    public String toString() {
        // Spreads the fields over several lines for logging; youtubePlaylistId and position are
        // not included.
        return "MyPlayListObject [id_auto="+idAuto+",\n playlistId="+playlistId + ",\n name=" + name + ",\n image=" + image + ",\n count=" + count + "]";
    }

}
