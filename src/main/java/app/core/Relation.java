/*
 * Relations between two expressions, produced by RelationText and passed to checkRelation.
 */
package app.core;

public enum Relation {
    Equal,
    LessThan,
    LessThanOrEqual,
    GreaterThan,
    GreaterThanOrEqual,
    NotEqual,
    ApproximatelyEqual,
    PlusMinus
}
