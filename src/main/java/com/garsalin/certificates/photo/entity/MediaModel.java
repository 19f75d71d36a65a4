package com.garsalin.certificates.photo.entity;

/**
 * One item of the device's media for the picker. Equal paths are the same item, which is what
 * the picker's selection compares.
 */
public class MediaModel {

    private final String path;
    /**
     * 0 image, 1 audio.
     */
    private final int flag;
    private final String duration;

    public MediaModel(String path, int flag, String duration) {
        this.path = path;
        this.flag = flag;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        String otherPath = ((MediaModel) o).path;
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
