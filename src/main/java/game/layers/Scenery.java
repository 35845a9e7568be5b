/*
 * Supplies a second NoteTrack stage on a 4 by 4 tile sheet with 16 tile-height slots. init fills
 * the tile sequence, heights, typed events, notes and time signature pairs. It also sets events to
 * draw on top and records the first type-1 event as landIndex before running the base init.
 * drawHold picks one of four tile frames by type, and drawEvent draws animation frames for event
 * types 2 to 5.
 */
package game.layers;

import CGX.engine.NoteTrack;
import CGX.ui.TileAnimation;
import app.Game;
import app.resource.ResourceManager;
import app.graphics.Animation;

import javax.microedition.lcdui.Graphics;

/**
 * 타일 지형: 구간, 스폰 위치와 마커 데이터를 담는다.
 */
public final class Scenery extends NoteTrack {
    private Animation animation;
    int landIndex;
    
    public final void init() {
        ResourceManager res = Game.resources;
        noteTiles = new TileAnimation(res.loadImage(5256426811689L), 4, 4);
        // Rows are as tall as one tile frame of the 4 by 4 sheet is wide.
        rowHeight = noteTiles.frameWidth;
        animation = res.loadAnimation(3385874227094L);
        // Values run from 0 to 13 and index typeHeights, which has 16 entries.
        noteTypes = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 6, 8, 10, 10, 12, 13, 0, 0, 0, 0, 0, 0, 1, 8, 10, 12,
            13, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 10, 12, 7, 2, 6, 8, 10, 12, 13, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 1, 8, 10, 10, 12, 13, 0, 0, 0, 1, 8, 10, 12, 13, 0, 0, 0, 1, 8, 10, 12, 13, 0,
            0, 0, 0, 0, 0, 0, 0, 0
        };
        typeHeights = new byte[]{0, 0, -1, 0, -1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0};
        // Event types 0 to 5 with parsed positions. Types 2 to 5 get an animation frame in
        // drawEvent, and the type-1 entry at 96 is the landing.
        events = new int[][]{
            {0, NoteTrack.parse("3")},
            {3, NoteTrack.parse("6.7")},
            {2, NoteTrack.parse("22.7")},
            {5, NoteTrack.parse("34.7")},
            {3, NoteTrack.parse("40.7")},
            {2, NoteTrack.parse("45.2")},
            {3, NoteTrack.parse("58.7")},
            {5, NoteTrack.parse("62.7")},
            {2, NoteTrack.parse("64.7")},
            {4, NoteTrack.parse("66.7")},
            {5, NoteTrack.parse("83.7")},
            {1, NoteTrack.parse("96")}
        };
        // Each note carries its kind 0..3 directly, then a parsed position and -1.
        notes = new int[][]{
            {2, NoteTrack.parse("4"), -1}, {3, NoteTrack.parse("5"), -1}, {0, NoteTrack.parse("6"), -1},
            {3, NoteTrack.parse("8"), -1}, {2, NoteTrack.parse("9"), -1}, {3, NoteTrack.parse("10"), -1},
            {1, NoteTrack.parse("10.5"), -1}, {2, NoteTrack.parse("19.5"), -1}, {2, NoteTrack.parse("20.5"), -1},
            {2, NoteTrack.parse("21"), -1}, {3, NoteTrack.parse("21.5"), -1}, {0, NoteTrack.parse("22"), -1},
            {1, NoteTrack.parse("24.5"), -1}, {2, NoteTrack.parse("31.5"), -1}, {3, NoteTrack.parse("32.5"), -1},
            {2, NoteTrack.parse("33"), -1}, {0, NoteTrack.parse("33.5"), -1}, {2, NoteTrack.parse("36"), -1},
            {3, NoteTrack.parse("37"), -1}, {3, NoteTrack.parse("38"), -1}, {2, NoteTrack.parse("38.5"), -1},
            {3, NoteTrack.parse("39.5"), -1}, {0, NoteTrack.parse("40"), -1}, {2, NoteTrack.parse("42.5"), -1},
            {2, NoteTrack.parse("43"), -1}, {2, NoteTrack.parse("43.5"), -1}, {1, NoteTrack.parse("44.5"), -1},
            {2, NoteTrack.parse("57"), -1}, {3, NoteTrack.parse("57.5"), -1}, {0, NoteTrack.parse("58"), -1},
            {2, NoteTrack.parse("60"), -1}, {2, NoteTrack.parse("60.5"), -1}, {3, NoteTrack.parse("61"), -1},
            {3, NoteTrack.parse("61.5"), -1}, {0, NoteTrack.parse("62"), -1}, {0, NoteTrack.parse("64"), -1},
            {0, NoteTrack.parse("66"), -1}, {2, NoteTrack.parse("68"), -1}, {2, NoteTrack.parse("68.5"), -1},
            {3, NoteTrack.parse("69"), -1}, {1, NoteTrack.parse("69.5"), -1}, {2, NoteTrack.parse("77"), -1},
            {2, NoteTrack.parse("77.5"), -1}, {2, NoteTrack.parse("78"), -1}, {1, NoteTrack.parse("78.5"), -1},
            {2, NoteTrack.parse("85"), -1}, {2, NoteTrack.parse("85.5"), -1}, {3, NoteTrack.parse("86"), -1},
            {1, NoteTrack.parse("86.5"), -1}
        };
        // Every pair uses a parsed 8 as its second value.
        timeSignatures = new int[][]{
            {NoteTrack.parse("3"), NoteTrack.parse("8")}, {NoteTrack.parse("7.5"), NoteTrack.parse("8")},
            {NoteTrack.parse("19"), NoteTrack.parse("8")}, {NoteTrack.parse("23.5"), NoteTrack.parse("8")},
            {NoteTrack.parse("30.5"), NoteTrack.parse("8")}, {NoteTrack.parse("35"), NoteTrack.parse("8")},
            {NoteTrack.parse("56.25"), NoteTrack.parse("8")}, {NoteTrack.parse("59.5"), NoteTrack.parse("8")},
            {NoteTrack.parse("63.5"), NoteTrack.parse("8")}, {NoteTrack.parse("67.5"), NoteTrack.parse("8")},
            {NoteTrack.parse("76.25"), NoteTrack.parse("8")}, {NoteTrack.parse("84.5"), NoteTrack.parse("8")}
        };
        
        // Set before super.init, like the arrays above.
        eventsOnTop = true;
        // The landing search runs before super.init here; with these events it stops at index 11.
        for (int i = 0; i < events.length; i++) {
            if (events[i][0] == 1) {
                landIndex = i;
                break;
            }
        }
        super.init();
    }
    
    /**
     * Frame 15 is the default. Types 0, 1, 7 and 13 use frame 14, types 4 and 6 use frame 5, and
     * types 8 and 10 use frame 9, so type 12 draws frame 15. The type sets do not overlap, so the
     * order of the checks does not matter, and the chosen frame is returned.
     */
    protected final int drawHold(Graphics g, int type, int x, int y) {
        int marker = 15;
        if (type == 0 || type == 1 || type == 7 || type == 13) {
            marker = 14;
        }
        if (type == 4 || type == 6) {
            marker = 5;
        }
        if (type == 8 || type == 10) {
            marker = 9;
        }
        noteTiles.drawFrame(g, marker, x, y);
        return marker;
    }
    
    /**
     * Event types 2, 3, 4 and 5 map to animation frames 5, 4, 6 and 7; types 0 and 1 draw nothing.
     */
    protected final void drawEvent(Graphics g, int type, int x, int y) {
        int marker = -1;
        if (type == 2) {
            marker = 5;
        } else if (type == 3) {
            marker = 4;
        } else if (type == 4) {
            marker = 6;
        } else if (type == 5) {
            marker = 7;
        }
        if (marker != -1) {
            // Drawn a quarter row below y, for example 8 pixels for a 32-pixel row.
            animation.draw(g, x, y + rowHeight / 4, marker);
        }
    }
}
