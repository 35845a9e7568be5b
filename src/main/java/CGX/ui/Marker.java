/*
 * Empty package-private class with no fields, constructors or methods.
 */
package CGX.ui;

final class Marker {
}
