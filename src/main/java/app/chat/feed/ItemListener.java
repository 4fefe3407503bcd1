/*
 * Callback reporting that the item at a position changed, together with an id.
 */
package app.chat.feed;

public interface ItemListener {

    void onItemChanged(String syndicateId, int position);
}
