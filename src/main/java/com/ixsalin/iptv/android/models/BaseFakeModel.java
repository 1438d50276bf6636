package com.ixsalin.iptv.android.models;

/** One section row of the reminders screen: 99 running now, 100 today, 101 tomorrow, 102 future, 103 ended. */
public class BaseFakeModel extends BaseModel {
    /**
     * 99 to 103, as RemindersFragment creates them; nothing here checks the range.
     */
    public int viewType;

    public BaseFakeModel(int viewType) { this.viewType = viewType; }

    public int getViewType() { return viewType; }
}
