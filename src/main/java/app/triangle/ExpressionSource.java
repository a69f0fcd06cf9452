/*
 * Lets an implementer supply a ShapeType through one getter, getExpression.
 */
package app.triangle;

public interface ExpressionSource {
	ShapeType getExpression();
}
