/*
 * Empty class with no fields, constructors of its own or methods.
 */
package in.shopview.rpsarcade.store;

public class Store {}
