package app.diagram;

/**
 * Asked by a diagram whose size has changed whether it should lay itself out again.
 */
public interface DiagramListener {

    boolean verifySizeChange(int newWidth, int newHeight);
}
