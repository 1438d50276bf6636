// Stand-in for a cast receiver device (no device is rebuilt): it only records what it was asked to play.
package com.skull.island.stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastDevice {
    public final List<String> loaded = new CopyOnWriteArrayList<>();
    public final List<String> titles = new CopyOnWriteArrayList<>();

    public void load(String url, String title) {
        loaded.add(url);
        titles.add(title);
    }
}
