/*
 * Adds an image resource id to the common key contract.
 */
package app.calc.keyboard;

public interface ImageKey extends Key {
    int getImageId();
}
