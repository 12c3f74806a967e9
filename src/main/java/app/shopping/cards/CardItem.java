package app.shopping.cards;

/**
 * Marker interface with no members; implementing it adds no behaviour.
 */
public interface CardItem {

}
