package mobi.alriro.bluevcr.resources.res;

/**
 * A GIF sticker in res/raw and its icon; gifID 0 means no sticker.
 */
public class GifRes extends ItemRes {
    private int gifID;

    public GifRes(String name, int gifID, String iconPath) {
        super(name, iconPath);
        this.gifID = gifID;
    }

    public int getGifID() {
        return gifID;
    }
}
