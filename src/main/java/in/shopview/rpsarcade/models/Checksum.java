package in.shopview.rpsarcade.models;

/**
 * Answer of the payment gateway's checksum call (interfaces.Api.getChecksum); no caller reads a field of it.
 */
public class Checksum {
}
