/*
 * Ranks four computer players against the local player's running grade total. refresh rolls each
 * player's height for a round and builds drawOrder. commit adds the heights from the last refresh
 * to the scores and the last grade to elapsed, then re-sorts ranks. computeScore counts how many
 * players are ahead, and the static current lets hasLevels read the newest instance.
 */
package CGX.ui;

import java.util.Vector;

import app.resource.ByteBuffer;

public final class Leaderboard {
    
    /**
     * Replaced by each new Leaderboard, so hasLevels sees only the latest one.
     */
    public static Leaderboard current;
    
    public int category;
    public static int[] levels = new int[] { 0, 1, 2, 3, 4, 5 };
    public int levelIndex;
    public TextLine[] players;
    public int[] drawOrder;
    public int[] ranks;
    public ByteBuffer name;
    public int elapsed;
    public int total;
    public boolean levelCompleted = false;

    public Leaderboard() {
        current = this;

        this.category = 0;
        this.players = new TextLine[4];
        this.elapsed = 0;
        
        for(int i = 0; i < this.players.length; i++) {
            this.players[i] = new TextLine(this);
            this.players[i].rate = 
                GameUtils.randomBetween(0, 1);
            this.players[i].score = 0;
        }
        
        this.players[0].name = new ByteBuffer("BRAD");
        this.players[1].name = new ByteBuffer("KURT");
        this.players[2].name = new ByteBuffer("AMY");
        this.players[3].name = new ByteBuffer("CLAIRE");
        
        // One slot more than there are players: the extra index stands for the local player, and
        // the order 0..4 is used until the first commit.
        this.ranks = new int[this.players.length + 1];
        for(int i = 0; i < this.ranks.length; i++) {
            this.ranks[i] = i;
        }
    }

    public final void setMode(int difficulty) {
        this.category = difficulty;
        for(int i = 0; i < this.players.length; i++) {
            // A higher difficulty widens each player's rate to 0..difficulty; scores restart at 0.
            this.players[i].rate = GameUtils.randomBetween(0, this.category);
            this.players[i].score = 0;
        }
    }

    /**
     * Counts players whose score is above elapsed; e.g. scores 3, 5, 5, 1 against 4 give 2. The
     * finished flags stop a player from being counted twice when the scan restarts.
     */
    public final int computeScore() {
        int count = 0;

        int[] finished = new int[players.length];
        for(int i = 0; i < this.players.length; i++) {
            if(this.players[i].score > this.elapsed) {
                if(finished[i] != 1) {
                    finished[i] = 1;
                    i = 0;
                    count++;
                }
            }
        }
        return count;
    }

    public final void commit() {
        this.elapsed += SaveData.lastGrade;

        for(int i = 0; i < this.players.length; i++) {
            this.players[i].score += this.players[i].height;
        }

        // The local player's elapsed value goes in the last slot, index players.length, so ranks
        // can mix it with the others.
        int[] scores = new int[this.players.length + 1];
        this.ranks = new int[this.players.length + 1];
        for(int i = 0; i < this.players.length; i++) {
            scores[i] = this.players[i].score;
        }
        scores[scores.length - 1] = this.elapsed;

        Vector sortedValues = new Vector();
        Vector sortedIndices = new Vector();
        sortedValues.addElement(new Integer(scores[0]));
        sortedIndices.addElement(new Integer(0));

        // Insertion sort, highest first. A new score goes only before strictly smaller ones, so on
        // a tie the lower index stays ahead; e.g. scores 3, 5, 5, 1 and elapsed 4 give ranks 1, 2,
        // 4, 0, 3.
        for(int i = 1; i < scores.length; i++) {
            for(int j = 0; j < sortedValues.size(); j++) {
                int curVal = ((Integer) sortedValues.elementAt(j)).intValue();

                if(scores[i] > curVal) {
                    sortedValues.insertElementAt(new Integer(scores[i]), j);
                    sortedIndices.insertElementAt(new Integer(i), j);
                    break;
                }
                else if(j == sortedValues.size() - 1) {
                    sortedValues.addElement(new Integer(scores[i]));
                    sortedIndices.addElement(new Integer(i));
                    break;
                }
            }
        }

        for(int i = 0; i < sortedIndices.size(); i++) {
            this.ranks[i] = ((Integer) sortedIndices.elementAt(i)).intValue(); 
        }
    }

    public final void refresh() {
        this.total = SaveData.lastGrade;

        for(int i = 0; i < this.players.length; i++) {
            // A height is rate plus 0..3, capped at 4.
            this.players[i].height = this.players[i].rate + 
                GameUtils.randomBetween(0, 3);
            
            if(this.players[i].height > 4)
                this.players[i].height = 4;
        }

        int drawPos = 0;
        int[] heights = new int[this.players.length + 1];
        this.drawOrder = new int[this.players.length + 1];

        for(int i = 0; i < this.players.length; i++) {
            heights[i] = this.players[i].height;
        }
        // The local player's total sits at the last index, as in commit.
        heights[heights.length - 1] = this.total;

        // Lists indices by height from 4 down to 0, keeping index order within a height. An index
        // whose height falls outside 0..4 gets no slot, and unfilled entries stay 0.
        for(int i = 4; i >= 0; i--) {
            for(int j = 0; j < heights.length; j++) {
                if(heights[j] == i) {
                    this.drawOrder[drawPos] = j;
                    drawPos++;
                }
            }
        }
    }

    public static boolean hasLevels() {
        if(current == null)
            return false;

        return current.levelCompleted;
    }
    
    /**
     * Maps 0..4 to E..A; any other value gives 'Z'.
     */
    public static char gradeLetter(int rank) {
        if(rank == 0)
            return 'E';
        else if(rank == 1)
            return 'D';
        else if(rank == 2)
            return 'C';
        else if(rank == 3)
            return 'B';
        else if(rank == 4)
            return 'A';

        return 'Z';
    }
}
