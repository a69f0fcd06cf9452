/*
 * Callback receiving a button type plus an optional extra string.
 */
package app.tutorial;

public interface ButtonListener {
    void onButtonClick(ButtonType type, String sku);
}
