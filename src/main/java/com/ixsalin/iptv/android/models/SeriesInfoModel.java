/*
 * Groups the nested holders for a series' details. Episodes carries one episode's ids, title,
 * season, artwork, container extension and a watched flag. Seasons adds no fields of its own.
 */
package com.ixsalin.iptv.android.models;

/** The info of one series: its seasons and episodes. */
public class SeriesInfoModel {

    /**
     * One episode. connection_id and series_id tie it to a connection and a series, so the same id
     * under two connections refers to different episodes.
     */
    public static class Episodes extends BaseModel {
        public String id;
        public long connection_id;
        public String series_id;
        public String title;
        /**
         * The season is kept as text, so ordering it as a string puts "10" before "2".
         */
        public String season;
        public String movie_image;
        public String container_extension;
        /**
         * The only field here not taken from the episode listing itself; no setter is shown, so it
         * is written through the public field.
         */
        public boolean watched;

        public String getId() { return id; }
        public long getConnection_id() { return connection_id; }
        public String getSeries_id() { return series_id; }
        public String getTitle() { return title; }
        public String getSeason() { return season; }
        public String getMovie_image() { return movie_image; }
        public String getContainer_extension() { return container_extension; }
        public boolean isWatched() { return watched; }
    }

    public static class Seasons extends BaseModel {
    }
}
