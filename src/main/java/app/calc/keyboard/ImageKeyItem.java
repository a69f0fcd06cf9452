package app.calc.keyboard;

/**
 * Key with image label on the screen keyboard.
 */
public final class ImageKeyItem extends KeyItem implements ImageKey {
    private int imageId;

    /**
     * Type is fixed to Image. The category comes from the caller, either Number or Standard.
     */
    public ImageKeyItem(final KeyKind category, final Boolean multiplication,
                        final int imageId, final String value) {
        super(KeyType.Image, category, multiplication, value);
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
