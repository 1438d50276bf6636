package io.nn.lpop;

/** Posted on the EventBus after a favourite was added or removed, so favourite lists reload. */
public class FavouriteChangedEvent {
}
