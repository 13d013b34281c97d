/*
 * Plain holder with no logic: name stays null and number stays 0 until their setters run, and
 * QuickAdapter reads only the name.
 */
package com.belrinex.eyefilter.free;

/**
 * One list row: the name it shows and its 1-based number.
 */
public class QuickItem {
    private String name;
    private int number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
