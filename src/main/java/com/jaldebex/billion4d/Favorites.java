/*
 * Holds one saved favourite: the number, its favoritenumber rowid and a box flag, where 1 means
 * box.
 */
package com.jaldebex.billion4d;

public class Favorites {
    public String num = "";
    public int rowid = -1;
    public int isBox = 0;

    public Favorites(String number, int rowid, int isBox) {
        this.num = number;
        this.rowid = rowid;
        this.isBox = isBox;
    }
}
