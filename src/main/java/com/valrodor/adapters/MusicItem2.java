package com.valrodor.adapters;

// a MusicItem for save playlist
// has name list & id to manage
public class MusicItem2 {
    public String name;
    public int id;
    public boolean checked = false;

    public MusicItem2(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
