/*
 * Mutable record for one row of the game table; status 1 marks a game as enabled, and offable 0
 * stops its switch from being toggled.
 */
package com.jaldebex.billion4d;

public class Game {
    public int gameid = 0;
    public String texten = "";
    public String textch = "";
    public int ordering = 0;
    public int status = 0;
    public int offable = 0;

    public Game(int gameid, String texten, String textch, int ordering, int status, int offable) {
        this.gameid = gameid;
        this.texten = texten;
        this.textch = textch;
        this.ordering = ordering;
        this.status = status;
        this.offable = offable;
    }
}
