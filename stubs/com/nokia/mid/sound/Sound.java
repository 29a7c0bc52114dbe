// Stand-in for the Nokia phone's sound API (Nokia UI API, the phone's own sound hardware):
// no registry serves it. Only what Snd calls; it holds the tune and plays nothing.
package com.nokia.mid.sound;

public class Sound {

    public byte[] data;
    public int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Ignores loop; on Nokia phones it sets the play count, 0 repeating forever.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
