package com.ixsalin.iptv.android.models;

/** The common type of every list row. */
public class BaseModel {
}
