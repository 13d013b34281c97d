/*
 * Holds one entry in the flash widget style list: the label and a background index;
 * WidgetFlashList.buildItems sets it to position plus one.
 */
package com.belrinex.eyefilter.free;

public class FlashItem {
    private String label;
    private int bgIndex = 0;

    public String getLabel() {
        return label;
    }

    public void setBgIndex(int index) {
        bgIndex = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBgIndex() {
        return bgIndex;
    }
}
