package app.screen;

public interface Listener {

    void onScrollEvent(ScrollingMenu menu, int action);
}
