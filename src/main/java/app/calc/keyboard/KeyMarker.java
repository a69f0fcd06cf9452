/*
 * Declares no methods; KeyBuilder implements it only as a type tag.
 */
package app.calc.keyboard;

public interface KeyMarker {
}
