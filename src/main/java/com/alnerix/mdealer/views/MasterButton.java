/*
 * Holds three int values for a button and can only be created through the static factory from,
 * because the constructor is private. id and title can be changed afterwards, but imageId cannot.
 */
package com.alnerix.mdealer.views;

public class MasterButton {

    private int id;
    private int imageId;
    private int title;

    private MasterButton(int id, int imageId, int title) {
        this.id = id;
        this.imageId = imageId;
        this.title = title;
    }

    public static MasterButton from(int id, int imageId, int title){
        return new MasterButton(id, imageId, title);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImageId() {
        return imageId;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
