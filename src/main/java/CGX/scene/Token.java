/*
 * Empty type; Ruler passes null for it to each Slot.
 */
package CGX.scene;

final class Token {
}
