package com.ixsalin.iptv.android.models;

/** One l19 home-menu row: shown or hidden, in its order. */
public class MenuModel extends BaseModel {
    public long uid;
    public String name;
    public String media_type;
    /**
     * Rows are shown by default, and this default stays when Gson reads JSON without this field.
     */
    public boolean visible = true;
    public int position;

    public String getName() { return name; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
