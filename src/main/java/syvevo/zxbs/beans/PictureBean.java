/*
 * Holds one picture entry: an optional in-memory Bitmap, a local path, thumbnail and original
 * image URLs, a station id and a description, plus a PictureType that marks the entry as PICTURE
 * or ADD. It is a plain holder and implements neither Parcelable nor Serializable, so the Bitmap
 * it holds lives only as long as the object does.
 */
package syvevo.zxbs.beans;

import android.graphics.Bitmap;

public class PictureBean {
    private Bitmap mBitmap;

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    /**
     * Has exactly two values. A new bean reports PICTURE until setPictureType is called, because
     * the pictureType field defaults to it.
     */
    public enum PictureType {
        PICTURE, ADD
    }

    public PictureType getPictureType() {
        return pictureType;
    }

    public void setPictureType(PictureType pictureType) {
        this.pictureType = pictureType;
    }

    /**
     * The default is applied at construction, so getPictureType returns PICTURE rather than null
     * unless it is set to null explicitly.
     */
    private PictureBean.PictureType pictureType = PictureBean.PictureType.PICTURE;
    private String path;
    private String stationId;
    private String thumbnailUrl;
    private String originalImgUrl;
    private String description;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOriginalImgUrl() {
        return originalImgUrl;
    }

    public void setOriginalImgUrl(String originalImgUrl) {
        this.originalImgUrl = originalImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
