/*
 * Callback told the action chosen from a ScrollingMenu.
 */
package app.screen;

public interface Listener {

    void onMenuSelect(ScrollingMenu menu, int action);
}
