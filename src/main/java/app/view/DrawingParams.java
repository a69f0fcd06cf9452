package app.view;

/**
 * What DrawingView draws: the circle with centre (a, b) and radius r, the point A and up to two
 * lines y = A·x + B. A value that is NaN is not drawn.
 */
public class DrawingParams {
    private final double a;
    private final double b;
    private final double r;
    private double pointAX = Double.NaN;
    private double pointAY = Double.NaN;
    private double line1A = Double.NaN;
    private double line1B = Double.NaN;
    private double line2A = Double.NaN;
    private double line2B = Double.NaN;

    public DrawingParams(double a, double b, double r) {
        this.a = a;
        this.b = b;
        this.r = r;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    public double getR() {
        return r;
    }

    public double getPointAX() {
        return pointAX;
    }

    public void setPointAX(double pointAX) {
        this.pointAX = pointAX;
    }

    public double getPointAY() {
        return pointAY;
    }

    public void setPointAY(double pointAY) {
        this.pointAY = pointAY;
    }

    public double getLine1A() {
        return line1A;
    }

    public void setLine1A(double line1A) {
        this.line1A = line1A;
    }

    public double getLine1B() {
        return line1B;
    }

    public void setLine1B(double line1B) {
        this.line1B = line1B;
    }

    public double getLine2A() {
        return line2A;
    }

    public void setLine2A(double line2A) {
        this.line2A = line2A;
    }

    public double getLine2B() {
        return line2B;
    }

    public void setLine2B(double line2B) {
        this.line2B = line2B;
    }
}
