/*
 * Adds nothing to SearchSuggestions; it only gives trending entries a type of their own.
 */
package in.shopview.rpsarcade.models;

public class TrendingSuggestion extends SearchSuggestions {
}
