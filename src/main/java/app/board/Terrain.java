/*
 * Supplies the stage's ground data to the NoteTrack base. init loads a 3 by 3 tile sheet, an event
 * animation and a marker image. It fills the tile type sequence, per-type height steps, typed
 * events, notes and time signature pairs, then runs the base init and records the first type-1
 * event as landIndex. GameScreen reads events[landIndex][1] as the position past which the stage
 * ends. drawHold and drawEvent override the base hooks that render tiles and event markers.
 */
package app.board;

import CGX.engine.NoteTrack;
import CGX.ui.TileAnimation;
import app.Game;
import app.resource.ResourceManager;
import app.graphics.Animation;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 스테이지 지형: 타일, 구간, 스폰 위치와 마커 데이터를 담는다.
 */
public final class Terrain extends NoteTrack {
    private Animation animation;
    int landIndex;
    private Image marker;
    
    public final void init() {
        ResourceManager res = Game.resources;
        noteTiles = new TileAnimation(res.loadImage(4739069496283L), 3, 3);
        // Rows are as tall as one tile frame is wide.
        rowHeight = noteTiles.frameWidth;
        animation = res.loadAnimation(3385874227094L);
        marker = res.loadImage(4996757927069L);
        // Each value is a tile type that indexes typeHeights, so it must stay within 0..7.
        noteTypes = new byte[]{
            0, 0, 0, 4, 5, 6, 0, 0, 0, 0, 4, 5, 6, 0, 0, 1, 3, 4, 5, 5, 6, 7, 6, 4, 5, 5, 5, 6, 1, 2, 3,
            0, 0, 0, 0, 0, 0, 0, 0, 4, 5, 5, 5, 5, 5, 6, 7, 6, 0, 4, 5, 5, 5, 5, 6, 7, 6, 0, 4, 5, 5, 5, 5, 5, 6, 7,
            0, 0, 0, 4, 5, 5, 6, 1, 2, 2, 3, 4, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 6, 0, 4, 6, 0, 4, 6, 0, 4, 5, 5, 5,
            5, 5, 6, 7, 0, 0, 0, 4, 5, 5, 6, 7, 0, 0, 0, 4, 5, 5, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0
        };
        // Height step for each tile type, indexed by the noteTypes values.
        typeHeights = new byte[]{0, -1, -1, 0, 1, 1, 0, 1};
        // Pairs of event type and parsed position, listed in ascending position. Type 1 marks the
        // landing, and drawEvent picks the graphic by type.
        events = new int[][]{
            {0, NoteTrack.parse("1")},
            {3, NoteTrack.parse("7")},
            {3, NoteTrack.parse("13.5")},
            {2, NoteTrack.parse("22")},
            {3, NoteTrack.parse("22.1")},
            {2, NoteTrack.parse("22.9")},
            {3, NoteTrack.parse("32.7")},
            {3, NoteTrack.parse("35.7")},
            {3, NoteTrack.parse("47.5")},
            {2, NoteTrack.parse("48.5")},
            {3, NoteTrack.parse("57")},
            {3, NoteTrack.parse("58")},
            {3, NoteTrack.parse("66")},
            {2, NoteTrack.parse("66.6")},
            {3, NoteTrack.parse("67.5")},
            {3, NoteTrack.parse("68")},
            {3, NoteTrack.parse("69")},
            {3, NoteTrack.parse("78.2")},
            {2, NoteTrack.parse("78.5")},
            {2, NoteTrack.parse("82")},
            {3, NoteTrack.parse("85")},
            {2, NoteTrack.parse("90")},
            {2, NoteTrack.parse("93")},
            {3, NoteTrack.parse("96")},
            {2, NoteTrack.parse("105")},
            {2, NoteTrack.parse("106")},
            {3, NoteTrack.parse("107")},
            {2, NoteTrack.parse("113")},
            {3, NoteTrack.parse("114")},
            {2, NoteTrack.parse("115")},
            {1, NoteTrack.parse("124")}
        };
        // Each row holds a tile value from toTile, a parsed position and -1.
        notes = new int[][]{
            {toTile((byte) 0), NoteTrack.parse("6"), -1},
            {toTile((byte) 0), NoteTrack.parse("12.5"), -1},
            {toTile((byte) 2), NoteTrack.parse("16.5"), -1},
            {toTile((byte) 2), NoteTrack.parse("21.5"), -1},
            {toTile((byte) 0), NoteTrack.parse("31.8"), -1},
            {toTile((byte) 0), NoteTrack.parse("34.7"), -1},
            {toTile((byte) 2), NoteTrack.parse("38.5"), -1},
            {toTile((byte) 2), NoteTrack.parse("46.5"), -1},
            {toTile((byte) 1), NoteTrack.parse("55.5"), -1},
            {toTile((byte) 2), NoteTrack.parse("65.5"), -1},
            {toTile((byte) 0), NoteTrack.parse("77.5"), -1},
            {toTile((byte) 0), NoteTrack.parse("81"), -1},
            {toTile((byte) 0), NoteTrack.parse("84"), -1},
            {toTile((byte) 3), NoteTrack.parse("88.5"), -1},
            {toTile((byte) 2), NoteTrack.parse("91.5"), -1},
            {toTile((byte) 3), NoteTrack.parse("94.5"), -1},
            {toTile((byte) 1), NoteTrack.parse("104.5"), -1},
            {toTile((byte) 1), NoteTrack.parse("112.5"), -1}
        };
        timeSignatures = new int[][]{
            {NoteTrack.parse("2"), NoteTrack.parse("8.9")},
            {NoteTrack.parse("14"), NoteTrack.parse("11.6")},
            {NoteTrack.parse("30"), NoteTrack.parse("10.5")},
            {NoteTrack.parse("37"), NoteTrack.parse("9.4")},
            {NoteTrack.parse("76"), NoteTrack.parse("12")},
            {NoteTrack.parse("86"), NoteTrack.parse("10")}
        };
        // Runs after every array above is assigned, so the base sees the complete stage data.
        super.init();
        
        // Stops at the first type-1 event, here the last entry at index 30. Without such an event,
        // landIndex keeps its previous value, which is 0 on a new object.
        for (int i = 0; i < events.length; i++) {
            if (events[i][0] == 1) {
                landIndex = i;
                return;
            }
        }
    }
    
    /**
     * Maps note kinds to tile values: 1 gives 1, both 2 and 3 give 5, and 0 or any other kind
     * gives 0.
     */
    private static byte toTile(byte type) {
        if (type == 0) return 0;
        if (type == 2) return 5;
        if (type == 3) return 5;
        if (type == 1) return 1;
        return 0;
    }
    
    /**
     * Ignores the type, always draws frame 8 and returns that frame index.
     */
    protected final int drawHold(Graphics g, int type, int x, int y) {
        noteTiles.drawFrame(g, 8, x, y);
        return 8;
    }
    
    /**
     * Types 2, 3 and 0 draw animation frames 0, 1 and 8 five pixels above y. Type 1 draws the
     * marker image with its bottom resting on y. Other types draw nothing.
     */
    protected final void drawEvent(Graphics g, int type, int x, int y) {
        // This local shadows the marker image field, so the image is reached through this.marker.
        int marker = -1;
        if (type == 2) {
            marker = 0;
        } else if (type == 3) {
            marker = 1;
        } else if (type == 0) {
            marker = 8;
        } else if (type == 1) {
            g.drawImage(this.marker, x, y - this.marker.getHeight(), 0);
        }
        if (marker != -1) {
            animation.draw(g, x, y - 5, marker);
        }
    }
}
