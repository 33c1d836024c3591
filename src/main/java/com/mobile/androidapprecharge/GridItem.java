/*
 * A plain holder for three strings, title, opcode and image, each null until its setter is called;
 * nothing here checks or converts them.
 */
package com.mobile.androidapprecharge;

public class GridItem {
    private String title;
    private String opcode;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpcode() {
        return opcode;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
