/*
 * Plays one level as a five-state machine. start builds the scene for level index 0 to 6, sets the
 * backdrop texts and resets the result globals, and update and paint then switch on state: 0 shows
 * loading, 1 is play, 2 is the pause menu, 3 shows a second overlay, and 4 is a timed result
 * sequence with particles and a sliding title. The scene reports completion through onSceneEvent,
 * which settles the pending combo score, grades against levelThresholds and records progress. The
 * overlays report choices through onMenuSelect. setNext either starts the result sequence (1002)
 * or unloads the scene at once and passes control on through command (1001).
 */
package CGX.engine;

import CGX.ui.Leaderboard;
import CGX.ui.SaveData;
import CGX.ui.GameUtils;
import CGX.ui.Point;
import game.effects.DecayEffect;
import app.board.GameScreen;
import app.game.SurfingScene;
import CGX.engine.scene.GameScene;
import app.screen.BaseScreen;
import app.screen.IntroScreen;
import app.screen.ScrollingMenu;
import app.screen.Listener;
import app.screen.ProgressScreen;

import app.Game;
import app.math.FixedMath;
import app.resource.ResourceManager;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

public final class GameplayScreen extends BaseScreen implements Listener
{
    // score thresholds per level, one entry per medal rank
    private static int[][] levelThresholds = {
        {0, 8000, 14000, 22000, 26699},
        {0, 1500, 2800, 3750, 4491},
        {0, 4100, 6200, 8000, 9990},
        {0, 5000, 10000, 15000, 17518},
        {0, 4000, 7300, 8700, 11050},
        {0, 3300, 4700, 6100, 7068},
        {0, 3000, 5000, 7000, 8108}
    };
    /**
     * 0 advances leaderboard progress when a level ends; 1 records a high score for the level's
     * layer instead.
     */
    public int mode;
    /**
     * 0 loading, 1 playing, 2 pause menu, 3 second overlay, 4 result sequence.
     */
    private int state;
    /**
     * Command code held until the result sequence finishes, then passed to command.
     */
    private int nextState;
    /**
     * Milliseconds spent in state 4; it drives the title slide, and the sequence ends once it
     * passes 5000.
     */
    private int resultTimer = 0;
    /**
     * Start and end x of the title centre, half the title's width beyond the left and right screen
     * edges.
     */
    private int titleX;
    private int titleEndX;
    /**
     * start sets this to 600 and bursts fire once it passes 1000, so the first burst comes about
     * 400 ms into state 4.
     */
    private int effectTimer;

    private ByteBuffer hintText;
    private DecayEffect spawnEffect;

    private Scene activeLevel;
    private IntroScreen backdrop = new IntroScreen();

    private ScrollingMenu menuOverlay;
    private ScrollingMenu resultOverlay;
    private ScrollingMenu optionsOverlay;

    /**
     * Ignored while loading (0) or showing results (4); unlike key 512, this leaves the scene
     * visible and audio running.
     */
    public final void pause()
    {
        if (state != 0 && state != 4)
        {
            state = 2;
        }
    }

    public final void start(int levelIndex, int mode)
    {
        // levelIndex must be 0 to 6; each case pairs a scene type with a title and a text for the
        // loading backdrop.
        Scene level = null;
        this.mode = mode;

        switch (levelIndex)
        {
            case 0: 
                level = new game.scene.GameScene(levelIndex);
                backdrop.setText(ResourceManager.strings[42], ResourceManager.strings[75]);
                break;
                
            case 1: 
                level = new GameScreen(levelIndex);
                backdrop.setText(ResourceManager.strings[44], ResourceManager.strings[76]);
                break;
                
            case 2: 
                level = new GameScene(levelIndex);
                backdrop.setText(ResourceManager.strings[40], ResourceManager.strings[73]);
                break;
                
            case 3: 
                level = new CGX.hud.GameScene(levelIndex);
                backdrop.setText(ResourceManager.strings[43], ResourceManager.strings[74]);
                break;
                
            case 4: 
                level = new CGX.engine.game.GameScreen(levelIndex);
                backdrop.setText(ResourceManager.strings[45], ResourceManager.strings[77]);
                break;
                
            case 5: 
                level = new game.layers.GameScreen(levelIndex);
                backdrop.setText(ResourceManager.strings[47], ResourceManager.strings[78]);
                break;
                
            case 6: 
                level = new SurfingScene(levelIndex);
                backdrop.setText(ResourceManager.strings[46], ResourceManager.strings[79]);
                break;
        }

        this.activeLevel = level;
        this.activeLevel.load();
        // Registering as listener is what routes the scene's completion event to onSceneEvent.
        this.activeLevel.addListener(this);

        // Clears the previous run's score and grade so the result corner text starts at grade 0.
        state = 0;
        SaveData.scoresDirty = false;
        SaveData.minScore = 0;
        SaveData.lastGrade = 0;

        // Example: a 60 px title on a 240 px screen gives titleX -30 and titleEndX 270, so it
        // slides from fully off the left to fully off the right.
        int widt = SaveData.font.stringWidth(ResourceManager.strings[80]);
        titleX = -(widt / 2);
        titleEndX = BaseScreen.screenWidth + (widt / 2);

        resultTimer = 0;
        ((ProgressScreen)backdrop).progress = 0;

        // The first start builds all three overlays and the hint text; later starts rebuild only
        // menuOverlay so its third label from buildLabel reflects the current setting.
        if (menuOverlay == null)
        {
            hintText = ResourceManager.strings[9];
            resultOverlay = new ScrollingMenu(new ByteBuffer[] {ResourceManager.strings[12], ResourceManager.strings[2], ResourceManager.strings[1]});
            resultOverlay.init(this);

            optionsOverlay = new ScrollingMenu(new ByteBuffer[] {ResourceManager.strings[61], ResourceManager.strings[2], ResourceManager.strings[1]});
            optionsOverlay.init(this);

            menuOverlay = new ScrollingMenu(new ByteBuffer[] {ResourceManager.strings[8], ResourceManager.strings[10], SaveData.buildLabel(), ResourceManager.strings[14]});
            menuOverlay.init(this);
            return;
        }

        menuOverlay = new ScrollingMenu(new ByteBuffer[] {
            ResourceManager.strings[8],
            ResourceManager.strings[10],
            SaveData.buildLabel(),
            ResourceManager.strings[14]
        });
        menuOverlay.init(this);
        return;
    }

    public final void update(int delta)
    {
        ResourceManager holder = Game.resources;

        if (state == 0)
        {
            int level = Game.resources.getProgress();
            ((ProgressScreen)backdrop).progress = level;
            backdrop.update(delta);

            // Loading ends only when resources report status 2 and key 16 is held; keyState is
            // cleared so the same press is not seen again.
            if (holder.getStatus() == 2 && Game.keyCode == 16)
            {
                Game.keyState = 0;
                activeLevel.init();
                state = 1;

                effectTimer = 600;
                // The particle effect starts with emitting off and gets bursts only through emit
                // calls in state 4.
                spawnEffect = new DecayEffect(200, holder.loadAnimation(2097385664178L));

                spawnEffect.spawnPerUpdate = 1;
                spawnEffect.maxAge = 2000;
                spawnEffect.screenSpace = true;
                spawnEffect.emitting = false;
                spawnEffect.gravity = false;
                spawnEffect.speedRange = new Point(FixedMath.parse("-30"), FixedMath.parse("30"));
                spawnEffect.frameOffset = -1;
            }
            return;
        }

        if (state == 1)
        {
            activeLevel.update(delta);

            // Key 512 hides the scene, pauses audio and opens the pause menu.
            if (Game.keyCode == 512)
            {
                Game.keyState = 0;
                activeLevel.visible = false;

                state = 2;
                SaveData.audio.pause();
            }
            return;
        }

        if (state == 2)
        {
            menuOverlay.update(delta);
            return;
        }

        if (state == 3)
        {
            // update and paint use the same test, so the overlay that receives input is the one
            // drawn.
            if (Leaderboard.hasLevels())
            {
                optionsOverlay.update(delta);
            }
            else
            {
                resultOverlay.update(delta);
            }
            return;
        }

        if (state == 4)
        {
            // Each time effectTimer passes 1000 it restarts and fires a burst at a random point
            // kept 40 px inside the screen edges.
            effectTimer += delta;
            if (effectTimer > 1000)
            {
                effectTimer = 0;
                spawnEffect.emit(100, GameUtils.randomBetween(40, BaseScreen.screenWidth - 40), GameUtils.randomBetween(40, BaseScreen.screenHeight - 40));
            }
            spawnEffect.update(delta);

            resultTimer += delta;
            // After 5000 ms the scene is unloaded and detached before the stored command runs, so
            // it sends no more events to this screen.
            if (resultTimer > 5000)
            {
                activeLevel.unload();
                activeLevel.removeListener(this);
                activeLevel = null;

                command(nextState, null);
            }
        }
    }

    public final void paint(Graphics g)
    {
        if (state == 0)
        {
            backdrop.paint(g);
            return;
        }

        if (state == 1)
        {
            activeLevel.paint(g);
            // During play the hint text is drawn in a corner over the scene.
            GameUtils.drawCorner(g, hintText);
            return;
        }

        if (state == 2)
        {
            activeLevel.paint(g);
            menuOverlay.paint(g);
            return;
        }

        if (state == 3)
        {
            activeLevel.paint(g);
            if (Leaderboard.hasLevels())
            {
                optionsOverlay.paint(g);
            }
            else
            {
                resultOverlay.paint(g);
            }
            return;
        }

        if (state == 4)
        {
            activeLevel.paint(g);
            // Grade 0 to 4 selects strings 86 to 90 as the corner text.
            GameUtils.drawCorner(g, ResourceManager.strings[86 + SaveData.lastGrade]);

            spawnEffect.render(g);

            // title slides in, holds in the centre, then slides out
            int titleWidth = SaveData.font.stringWidth(ResourceManager.strings[80]);
            // The title eases from titleX to the centre over 0 to 300 ms, holds there until 4700
            // ms and eases to titleEndX by 5000 ms; half its width is subtracted so x is its left
            // edge.
            if (resultTimer < 300)
            {
                int x = GameUtils.easeInOut(titleX, BaseScreen.screenWidth / 2, 0, 300, resultTimer) - (titleWidth / 2);
                SaveData.font.drawString(g, x, BaseScreen.screenHeight / 2, ResourceManager.strings[80]);
                return;
            }

            if (resultTimer > 4700)
            {
                int x = GameUtils.easeInOut(BaseScreen.screenWidth / 2, titleEndX, 4700, 5000, resultTimer) - (titleWidth / 2);
                SaveData.font.drawString(g, x, BaseScreen.screenHeight / 2, ResourceManager.strings[80]);
                return;
            }

            SaveData.font.drawString(g, (BaseScreen.screenWidth / 2) - (titleWidth / 2), BaseScreen.screenHeight / 2, ResourceManager.strings[80]);
            return;
        }
    }

    public final void onSceneEvent(Scene level, int reason)
    {
        int i = 0;

        // Only reason 0 is handled, and it is treated as the level being finished.
        if (reason == 0)
        {
            // Any pending combo bonus and amount are added into their target before the score is
            // read, so the final score includes them.
            if (activeLevel.floatingScore != null)
            {
                FloatingScore comboState = activeLevel.floatingScore;
                if (comboState.active)
                {
                    comboState.active = false;
                    comboState.target.value += comboState.bonus;
                    comboState.bonus = 0;
                }
                if (comboState.amount != 0)
                {
                    comboState.target.value += comboState.amount;
                    comboState.amount = 0;
                }
            }

            int score;

            SaveData.minScore = score = level.scoreLabel.value;
            int[] levels = levelThresholds[level.layer];

            // With the cheat on, the score is set one above the top threshold, which yields grade
            // 4.
            if (Game.cheatEnabled)
            {
                SaveData.minScore = score = levels[4] + 1;
            }

            // Thresholds rise, so the last one met gives the grade; example for layer 1: a score
            // of 3000 meets 0, 1500 and 2800 but not 3750, giving grade 2.
            for (i = 0; i < levels.length; i++)
            {
                if (score >= levels[i])
                {
                    SaveData.lastGrade = i;
                }
            }

            if (mode == 0)
            {
                // Advances and saves leaderboard progress; when the index passes the last level,
                // scores are saved and the title store is deleted.
                Leaderboard.current.levelIndex++;
                Leaderboard.current.refresh();
                Leaderboard.current.commit();
                SaveData.saveState();

                if (Leaderboard.current.levelIndex > Leaderboard.levels.length - 1)
                {
                    SaveData.saveScores();
                    SaveData.deleteTitleStore();
                }
            }
            else if (mode == 1)
            {
                SaveData.recordHighScore(level.layer);
            }

            // The command is held back until the 5000 ms result sequence ends.
            setNext(1002); // result
        }
    }

    public final void onMenuSelect(ScrollingMenu overlay, int option)
    {
        if (overlay == menuOverlay)
        {
            // In the pause menu, cursor 1 resumes play, 2 toggles a saved setting and rebuilds its
            // label, 3 opens the state 3 overlay, and any other value does nothing.
            if (overlay.cursor == 1)
            {
                state = 1;
                activeLevel.visible = true;
                SaveData.audio.resume();
                return;
            }

            if (overlay.cursor == 2)
            {
                SaveData.toggleAndSave();
                overlay.items[2] = SaveData.buildLabel();
                return;
            }

            if (overlay.cursor != 3)
            {
                return;
            }

            state = 3;
            activeLevel.visible = false;
            // The cursor goes back to 1 so the pause menu reopens on its first choice.
            overlay.cursor = 1;
            return;
        }

        if (overlay == resultOverlay)
        {
            // Cursor 2 leaves the level through command 1001; any other choice goes back to the
            // pause menu.
            if (overlay.cursor == 2)
            {
                setNext(1001);
            }
            else
            {
                state = 2;
                activeLevel.visible = false;
            }
            overlay.cursor = 1;
            return;
        }

        if (overlay == optionsOverlay)
        {
            if (overlay.cursor == 2)
            {
                setNext(1001);
            }
            else
            {
                state = 2;
                activeLevel.visible = false;
            }
            overlay.cursor = 1;
        }
    }

    /**
     * 1002 defers the command until the result timer runs out; 1001 unloads the scene and commands
     * at once; any other value is only stored.
     */
    private void setNext(int next)
    {
        nextState = next;

        if (next == 1002)
        {
            state = 4;
            return;
        }

        if (next == 1001)
        {
            activeLevel.unload();
            activeLevel.removeListener(this);
            activeLevel = null;

            command(nextState, null);
        }
    }
}
