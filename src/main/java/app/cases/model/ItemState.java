package app.cases.model;

import app.cases.types.ItemStatus;

/**
 * The sync states of a case member row: ItemStatus under the name the member files use.
 */
public final class ItemState {
    public static final ItemStatus pending = ItemStatus.pending;
    public static final ItemStatus sending = ItemStatus.sending;
    public static final ItemStatus sent = ItemStatus.sent;
}
