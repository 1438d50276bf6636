package com.ixsalin.iptv.android.models;

/** One category of a connection's live channels, movies or series. */
public class CategoryModel extends BaseModel {
    /**
     * A string id, like ChannelModel.category_id.
     */
    public String category_id;
    public String category_name;

    public String getCategory_name() { return category_name; }
}
