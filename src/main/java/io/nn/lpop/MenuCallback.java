package io.nn.lpop;

/** Field type of MenuAddRemoveFragment.callback; it is never assigned and needs no members. */
public interface MenuCallback {
}
