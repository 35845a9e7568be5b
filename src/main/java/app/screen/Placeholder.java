/*
 * Empty package-private class with no members or behaviour.
 */
package app.screen;

final class Placeholder {

}
