/*
 * Holds one dictionary entry: an image resource id, a number and three labels that are upper-cased
 * on construction, so the labels must not be null.
 */
package com.jaldebex.billion4d;

public class Dictionary {
    public int image = -1;
    public String num = "";
    public String texten = "";
    public String textch = "";
    public String textmy = "";

    public Dictionary(int image, String num, String texten, String textch, String textmy) {
        this.image = image;
        this.num = num;
        this.texten = texten.toUpperCase();
        this.textch = textch.toUpperCase();
        this.textmy = textmy.toUpperCase();
    }
}
