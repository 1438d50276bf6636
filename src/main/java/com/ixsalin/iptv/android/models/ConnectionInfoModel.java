/*
 * Carries one saved login, its server and the options tied to it, and moves between activities as
 * a Parcelable. Parcelling writes the whole object as one Gson JSON string, and reading rebuilds
 * it from that string. Because of that, a new field travels without any change to writeToParcel or
 * CREATOR. uid is the key the fragments use to load this connection's rows from the database.
 */
package com.ixsalin.iptv.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** One saved playlist login. Travels as the "connectionInfoModel" extra. */
public class ConnectionInfoModel extends BaseModel implements Parcelable {
    /**
     * uid limits database reads such as getMovies, getReminders and getHistory to this connection.
     */
    public long uid;
    public long parent_profile_id;
    public String friendly_name;
    public String domain_url;
    public String username;
    public String password;
    public String type;
    public String epg_mode;
    public String epg_offset;
    public String group_channel_numbering;
    public boolean online;
    /** seconds; -1 = no expiry */
    public long expire_date = -1;
    public boolean oneStream;
    public String xstreamTimeZone;
    public String oneStreamToken;
    public boolean is_default_login_profile;

    public long getUid() { return uid; }
    public long getParent_profile_id() { return parent_profile_id; }
    public String getFriendly_name() { return friendly_name; }
    public String getDomain_url() { return domain_url; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }
    public String getType() { return type; }
    public boolean isOnline() { return online; }
    public long getExpire_date() { return expire_date; }
    public boolean isIs_default_login_profile() { return is_default_login_profile; }

    public void setFriendly_name(String friendly_name) { this.friendly_name = friendly_name; }
    public void setDomain_url(String domain_url) { this.domain_url = domain_url; }
    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public void setType(String type) { this.type = type; }
    public void setEpg_mode(String epg_mode) { this.epg_mode = epg_mode; }
    public void setEpg_offset(String epg_offset) { this.epg_offset = epg_offset; }
    public void setGroup_channel_numbering(String group_channel_numbering) { this.group_channel_numbering = group_channel_numbering; }
    public void setOnline(boolean online) { this.online = online; }
    public void setExpire_date(long expire_date) { this.expire_date = expire_date; }
    public void setOneStream(boolean oneStream) { this.oneStream = oneStream; }
    public void setXstreamTimeZone(String xstreamTimeZone) { this.xstreamTimeZone = xstreamTimeZone; }
    public void setOneStreamToken(String oneStreamToken) { this.oneStreamToken = oneStreamToken; }
    public void setIs_default_login_profile(boolean is_default_login_profile) { this.is_default_login_profile = is_default_login_profile; }

    // Parcelled as its Gson JSON, the same form the player extras carry.
    @Override
    public int describeContents() { return 0; }

    /**
     * Gson writes every non-static, non-transient field, password included, and flags are ignored.
     * CREATOR is static, so it is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(new Gson().toJson(this)); }

    /**
     * Gson builds the object through the default constructor, so a JSON string without expire_date
     * still yields -1 from the field initialiser.
     */
    public static final Creator<ConnectionInfoModel> CREATOR = new Creator<ConnectionInfoModel>() {
        @Override
        public ConnectionInfoModel createFromParcel(Parcel in) { return new Gson().fromJson(in.readString(), ConnectionInfoModel.class); }

        // newArray only sizes the array; its slots start as null.
        @Override
        public ConnectionInfoModel[] newArray(int size) { return new ConnectionInfoModel[size]; }
    };
}
