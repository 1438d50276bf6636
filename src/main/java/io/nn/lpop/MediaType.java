package io.nn.lpop;

/** The kind of rows the category side panel lists. */
public enum MediaType {
    CHANNEL, VOD, SHOW
}
