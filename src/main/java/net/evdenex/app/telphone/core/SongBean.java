package net.evdenex.app.telphone.core;

/**
 * One entry of a list the device sends: a TF-card song, a recording (with its singer) or an FM
 * station (the frequency as songName).
 */
public class SongBean {

    private int id;

    private String songName = "";

    private String singer = "";

    /** Set by the list views on the entry being played. */
    private boolean play;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
