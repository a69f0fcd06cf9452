/*
 * Creates each key the factory uses, choosing the concrete class, KeyType and KeyKind, and passes
 * true as every Boolean constructor argument.
 */
package app.calc.keyboard;

class KeyBuilder implements KeyMarker {
    public Key buildTextKey(KeyKind keyKind, String keyWithText, String actionName, boolean keyIsSpecial) {
        return new TextKey(keyKind, true, keyWithText, actionName, keyIsSpecial);
    }

    public Key buildTextKey(KeyKind keyKind, String keyWithText, String actionName) {
        return new TextKey(keyKind, true, keyWithText, actionName, false);
    }

    public Key buildImageKey(KeyKind keyKind, int keyWithImage, String actionName) {
        return new ImageKeyItem(keyKind, true, keyWithImage, actionName);
    }

    /**
     * The key has type ImageSpecial and kind Standard, yet isSpecial() returns false because
     * SpecialImageKey uses KeyItem's four-argument constructor.
     */
    public Key buildSpecialImageKey(int keyWithImage, String actionName) {
        return new SpecialImageKey(KeyKind.Standard, true, keyWithImage, actionName);
    }

    public Key buildSpecialTextKey(String keyWithText, String actionName, boolean keyIsSpecial) {
        return new SpecialTextKey(true, keyWithText, actionName, keyIsSpecial);
    }
}
