/*
 * Holds one series from a connection's catalogue: number, name, ids, icon, category, last-modified
 * text and two flags. Only favourite has a setter; everything else is set through the public
 * fields.
 */
package com.ixsalin.iptv.android.models;

/** One series. */
public class SeriesModel extends BaseModel {
    public long uid;
    public long connection_id;
    public long num;
    public String name;
    public String series_id;
    public String stream_icon;
    public String category_id;
    public String category_name;
    /**
     * Kept as the provider sends it; no date parsing happens here.
     */
    public String last_modified;
    public boolean favourite;
    /**
     * Read-only through isParental_control, with no setter here.
     */
    public boolean parental_control;

    public long getConnection_id() { return connection_id; }
    public long getNum() { return num; }
    public String getName() { return name; }
    public String getSeries_id() { return series_id; }
    public String getStream_icon() { return stream_icon; }
    public String getCategory_name() { return category_name; }
    public String getLast_modified() { return last_modified; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public boolean isParental_control() { return parental_control; }
}
