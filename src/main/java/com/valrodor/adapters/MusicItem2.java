package com.valrodor.adapters;

// a MusicItem for save playlist
// has name list & id to manage
public class MusicItem2 {
    public String nane;
    public int id;
    public boolean checked = false;

    public MusicItem2(String nane, int id) {
        this.nane = nane;
        this.id = id;
    }
}
