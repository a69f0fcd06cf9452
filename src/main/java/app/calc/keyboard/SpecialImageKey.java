package app.calc.keyboard;

/**
 * Special key with image label on the screen keyboard.
 */
public final class SpecialImageKey extends KeyItem implements ImageKey {
    private int imageId;

    /**
     * The type is fixed to ImageSpecial. KeyBuilder always passes Standard as the category.
     */
    public SpecialImageKey(final KeyKind category, final Boolean multiplication,
                           final int imageId, final String value) {
        super(KeyType.ImageSpecial, category, multiplication, value);
        this.imageId = imageId;
    }

    /**
     * @return The image resource identifier.
     */
    @Override
    public int getImageId() {
        return imageId;
    }
}
