/*
 * Base for menu screens that animate a title of one or two scrolling text lines above a set of
 * divider lines. The constructor splits the title into lines. Enter resets the animation and
 * computes the first positions. Update then runs a 500 ms slide-in while state is 0, or a
 * slide-out after startExit sets state 1. Subclasses call paint for the title and drawFooter for
 * the back and select keys, and next links to the parent menu.
 */
package app.screen;

import app.Game;
import app.resource.ByteBuffer;
import CGX.ui.GameUtils;
import CGX.ui.SaveData;
import CGX.ui.TextScroller;

import javax.microedition.lcdui.Graphics;

/**
 * Common base class for all menu screens.
 */
public abstract class MenuBase {

    /**
     * The width of the game screen in pixels.
     */
    protected static final int screenWidth = Game.getScreenWidth();
    /**
     * The height of the game screen in pixels.
     */
    protected static final int screenHeight = Game.getScreenHeight();

    /** The parent menu that should be returned to on 'BACK'. */
    public MenuBase next;
    /**
     * Indicates whether the 'BACK' button can be pressed.
     */
    public boolean backEnabled;
    /**
     * Indicates whether the 'EXIT' button can be pressed.
     */
    public boolean exitable;

    private ByteBuffer title;
    /**
     * Pointer to the scroller that handles the top line of the title.
     */
    private TextScroller topLine;
    /**
     * Pointer to the scroller that handles the bottom line of the title.
     */
    private TextScroller bottomLine;
    /**
     * Horizontal positions of the two title lines, eased by update from the line widths and the
     * screen width.
     */
    private int topY;
    private int bottomY;

    /**
     * Milliseconds into the current 500 ms slide, held at 500 once reached; state is 0 while
     * sliding in and 1 while sliding out.
     */
    protected int progress;
    protected int state;

    /**
     * Indicates whether we are entering the next menu or going back to the parent.
     */
    protected boolean confirmed;

    public MenuBase(MenuBase parentMenu, ByteBuffer titleText) {
        this.title = titleText;
        this.next = parentMenu;
        this.progress = 0;
        this.state = 0;
        this.backEnabled = true;
        this.exitable = true;

        // Words are split on spaces and trimmed. One word fills the top line and two give one line
        // each. With three or more, the first two are joined on the top line, the third goes
        // below, and any further words are not shown.
        final ByteBuffer[] parts = GameUtils.splitWords(titleText, ' ');
        for (int n = 0; n < parts.length; n++) {
            parts[n] = GameUtils.trim(parts[n]);
        }

        if (parts.length == 2) {
            topLine = new TextScroller(SaveData.scrollFont, parts[0]);
            bottomLine = new TextScroller(SaveData.scrollFont, parts[1]);
        } else if (parts.length == 1) {
            topLine = new TextScroller(SaveData.scrollFont, parts[0]);
        } else {
            parts[0].append(new ByteBuffer(" "));
            parts[0].append(parts[1]);
            topLine = new TextScroller(SaveData.scrollFont, parts[0]);
            bottomLine = new TextScroller(SaveData.scrollFont, parts[2]);
        }
    }

    public void detach() {
        next = null;
    }

    public void startExit() {
        progress = 0;
        state = 1;
    }

    public void enter() {
        // Both positions start far off screen, and calling update(0) right away computes the real
        // start positions before the first paint.
        bottomY = -1000;
        topY = -1000;
        progress = 0;
        state = 0;
        update(0);
    }

    public void update(int msec) {
        if (state == 0) {
            int progress = this.progress + msec;
            this.progress = progress;
            if (progress >= 500) {
                progress = 500;
                this.progress = 500;
            }
            // Slide-in eases the line from just off the left edge to centred; with a 240 pixel
            // screen and a 100 pixel line it moves from -100 to 70 over 500 ms.
            int topY = GameUtils.easeOut(-topLine.width, ((screenWidth / 2) - (topLine.width / 2)), 0, 500, progress);
            this.topY = topY;
            if (bottomLine != null) {
                int bottomY = GameUtils.easeOut(-bottomLine.width, ((screenWidth / 2) - (bottomLine.width / 2)), 0, 500, progress);
                this.bottomY = bottomY;
            }
        } else if (state == 1) {
            int progress = this.progress + msec;
            this.progress = progress;
            if (progress >= 500) {
                progress = 500;
                this.progress = 500;
            }
            // Slide-out eases from centred to the right screen edge, so the line leaves to the
            // right.
            int topY = GameUtils.easeIn(((screenWidth / 2) - (topLine.width / 2)), screenWidth, 0, 500, progress);
            this.topY = topY;
            if (bottomLine != null) {
                int bottomY = GameUtils.easeIn(((screenWidth / 2) - (bottomLine.width / 2)), screenWidth, 0, 500, progress);
                this.bottomY = bottomY;
            }
        }

        // The scrollers advance in every state, not only during slides.
        topLine.advance(msec);
        if (bottomLine != null) {
            bottomLine.advance(msec);
        }
    }

    public void paint(Graphics gfx) {
        int width;

        width = Game.getScreenWidth();
        drawDivider(gfx, (width / 2) - 86, 20, 180);
        drawDivider(gfx, (width / 2) - 88, 22, 176);
        drawDivider(gfx, (width / 2) - 90, 24, 172);
        drawDivider(gfx, (width / 2) - 94, 34, 188);
        drawDivider(gfx, (width / 2) - 91, 54, 180);
        drawDivider(gfx, (width / 2) - 88, 56, 178);
        drawDivider(gfx, (width / 2) - 90, 60, 182);

        // Without a second line, the single line is drawn at 20 instead of at 5 and 35.
        if (bottomLine == null) {//one/two-liner
            topLine.draw(gfx, topY, 20);
        } else {
            topLine.draw(gfx, topY, 5);
            bottomLine.draw(gfx, bottomY, 35);
        }
    }

    protected final void drawFooter(Graphics gfx) {
        if (next != null && backEnabled) {
            GameScene.instance.drawBackKey(gfx, 3);
        }
        if (exitable) {
            GameScene.instance.drawSelectKey(gfx, 4);
        }
    }

    /**
     * Each divider is a white line with a black line one pixel below it.
     */
    private static void drawDivider(Graphics gfx, int x, int y, int width) {
        gfx.setColor(0x00FFFFFF);
        gfx.drawLine(x, y, x + width, y);
        gfx.setColor(0x00000000);
        gfx.drawLine(x, y + 1, x + width, y + 1);
    }
}
