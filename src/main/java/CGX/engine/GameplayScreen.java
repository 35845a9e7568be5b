package CGX.engine;

import CGX.common.Career;
import CGX.common.GameState;
import CGX.common.GameUtil;
import CGX.common.Vector2;
import CGX.common.particles.ParticleEmitter;
import CGX.common.particles.ParticleSystem;
import CGX.engine.level0.Level0;
import CGX.engine.level1.Level1;
import CGX.engine.level2.Level2;
import CGX.engine.level3.Level3;
import CGX.engine.level4.Level4;
import CGX.engine.level5.Level5;
import CGX.engine.level6.Level6;
import CGX.screens.BaseScreen;
import CGX.screens.IntroScreen;
import CGX.screens.Menu;
import CGX.screens.MenuListener;
import CGX.screens.ProgressScreen;

import core.Game;
import app.math.FixedMath;
import core.resources.Resources;
import core.resources.Text;

import javax.microedition.lcdui.Graphics;

public final class GameplayScreen extends BaseScreen implements MenuListener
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
    public int mode;
    private int state;
    private int nextState;
    private int resultTimer = 0;
    private int titleX;
    private int titleY;
    private int effectTimer;

    private Text blinkText;
    private ParticleEmitter spawnEffect;

    private Level activeLevel;
    private IntroScreen backdrop = new IntroScreen();

    private Menu menuOverlay;
    private Menu resultOverlay;
    private Menu optionsOverlay;

    public final void pause()
    {
        if (state != 0)
        {
            state = 2;
        }
    }

    public final void start(int levelIndex, int mode)
    {
        Level level = null;
        this.mode = mode;

        switch (levelIndex)
        {
            case 0: 
                level = new Level0(levelIndex);
                backdrop.setText(Resources.strings[42], Resources.strings[75]);
                break;
                
            case 1: 
                level = new Level1(levelIndex);
                backdrop.setText(Resources.strings[44], Resources.strings[76]);
                break;
                
            case 2: 
                level = new Level2(levelIndex);
                backdrop.setText(Resources.strings[40], Resources.strings[73]);
                break;
                
            case 3: 
                level = new Level3(levelIndex);
                backdrop.setText(Resources.strings[43], Resources.strings[74]);
                break;
                
            case 4: 
                level = new Level4(levelIndex);
                backdrop.setText(Resources.strings[45], Resources.strings[77]);
                break;
                
            case 5: 
                level = new Level5(levelIndex);
                backdrop.setText(Resources.strings[47], Resources.strings[78]);
                break;
                
            case 6: 
                level = new Level6(levelIndex);
                backdrop.setText(Resources.strings[46], Resources.strings[79]);
                break;
        }

        this.activeLevel = level;
        this.activeLevel.load();
        this.activeLevel.setListener(this);

        state = 0;
        GameState.newRecord = false;
        GameState.lastScore = 0;
        GameState.lastMedal = 0;

        int widt = GameState.font.stringWidth(Resources.strings[80]);
        titleX = -(widt / 2);
        titleY = BaseScreen.screenWidth + (widt / 2);

        resultTimer = 0;
        ((ProgressScreen)backdrop).progress = 0;

        if (menuOverlay == null)
        {
            blinkText = Resources.strings[9];
            resultOverlay = new Menu(new Text[] {Resources.strings[12], Resources.strings[2], Resources.strings[1]});
            resultOverlay.setListener(this);

            optionsOverlay = new Menu(new Text[] {Resources.strings[61], Resources.strings[2], Resources.strings[1]});
            optionsOverlay.setListener(this);

            menuOverlay = new Menu(new Text[] {Resources.strings[8], Resources.strings[10], GameState.soundOptionText(), Resources.strings[14]});
            menuOverlay.setListener(this);
            return;
        }

        menuOverlay = new Menu(new Text[] {
            Resources.strings[8],
            Resources.strings[10],
            GameState.soundOptionText(),
            Resources.strings[14]
        });
        menuOverlay.setListener(this);
        return;
    }

    public final void update(int delta)
    {
        Resources holder = Game.resources;

        if (state == 0)
        {
            int level = Game.resources.getProgress();
            ((ProgressScreen)backdrop).progress = level;
            backdrop.update(delta);

            if (holder.getStatus() == 2 && Game.keys == 16)
            {
                activeLevel.begin();
                state = 1;

                effectTimer = 600;
                spawnEffect = new ParticleEmitter(200, holder.getSprite(2097385664178L));

                spawnEffect.burstSize = 1;
                spawnEffect.lifetime = 2000;
                spawnEffect.fadeOut = true;
                ((ParticleSystem) spawnEffect).continuous = false;
                spawnEffect.useGravity = false;
                spawnEffect.speedRange = new Vector2(FixedMath.parse("-30"), FixedMath.parse("30"));
                spawnEffect.color = -1;
            }
            return;
        }

        if (state == 1)
        {
            activeLevel.update(delta);

            if (Game.keys == 512)
            {
                Game.keyState = 0;
                activeLevel.running = false;

                state = 2;
                GameState.sound.stop();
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
            if (Career.isActive())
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
            effectTimer += delta;
            if (effectTimer > 1000)
            {
                effectTimer = 0;
                spawnEffect.emit(100, GameUtil.random(40, BaseScreen.screenWidth - 40), GameUtil.random(40, BaseScreen.screenHeight - 40));
            }
            spawnEffect.update(delta);

            resultTimer += delta;
            if (resultTimer > 5000)
            {
                activeLevel.unload();
                activeLevel.removeListener(this);
                activeLevel = null;

                changeScreen(nextState, null);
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
            GameUtil.drawBanner(g, blinkText);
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
            if (Career.isActive())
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
            GameUtil.drawBanner(g, GameState.resultText);

            spawnEffect.paint(g);

            // title slides in, holds in the centre, then slides out
            int widt = GameState.font.stringWidth(Resources.strings[80]);
            if (resultTimer < 300)
            {
                int hx = GameUtil.interpolateEased(titleX, BaseScreen.screenWidth / 2, 0, 300, resultTimer) - (widt / 2);
                GameState.font.drawString(g, hx, BaseScreen.screenHeight / 2, Resources.strings[80]);
                return;
            }

            if (resultTimer > 4700)
            {
                int hx = GameUtil.interpolateEased(BaseScreen.screenWidth / 2, titleY, 4700, 5000, resultTimer) - (widt / 2);
                GameState.font.drawString(g, hx + 80, BaseScreen.screenHeight / 2, Resources.strings[80]);
                return;
            }

            GameState.font.drawString(g, (BaseScreen.screenWidth / 2) - (widt / 2), BaseScreen.screenHeight / 2, Resources.strings[80]);
            return;
        }
    }

    public final void onLevelEvent(Level level, int reason)
    {
        int i = 0;

        if (reason == 0)
        {
            if (activeLevel.combo != null)
            {
                ComboState comboState = activeLevel.combo;
                if (comboState.active)
                {
                    comboState.active = false;
                    comboState.score.value += comboState.bonus;
                    comboState.bonus = 0;
                }
                else
                {
                    comboState.score.value += comboState.pending;
                    comboState.pending = 0;
                }
            }

            int score;

            GameState.lastScore = score = level.score.value;
            int[] levels = levelThresholds[level.index];

            if (Game.cheatEnabled)
            {
                GameState.lastScore = score = levels[4] + 1;
            }

            for (i = 0; i < levels.length; i++)
            {
                if (score >= levels[i])
                {
                    GameState.lastMedal = i;
                }
            }

            if (mode == 0)
            {
                Career.current.stage++;
                Career.current.refresh();
                Career.current.save();
                GameState.saveScores();

                if (Career.current.stage > Career.stages.length - 1)
                {
                    GameState.finishCareer();
                    GameState.resetCareer();
                }
            }
            else if (mode == 1)
            {
                GameState.submitScore(level.index);
            }

            setNext(1002); // result
        }
    }

    public final void onMenuSelect(Menu overlay, int option)
    {
        if (overlay == menuOverlay)
        {
            if (overlay.selected == 1)
            {
                state = 1;
                activeLevel.running = true;
                GameState.sound.play();
                return;
            }

            if (overlay.selected == 2)
            {
                GameState.toggleSound();
                overlay.items[2] = GameState.soundOptionText();
                return;
            }

            if (overlay.selected != 3)
            {
                return;
            }

            state = 3;
            activeLevel.running = false;
            overlay.selected = 1;
            return;
        }

        if (overlay == resultOverlay)
        {
            if (overlay.selected == 2)
            {
                setNext(1001);
            }
            else
            {
                state = 2;
                activeLevel.running = false;
            }
            overlay.selected = 1;
            return;
        }

        if (overlay == optionsOverlay)
        {
            if (overlay.selected == 2)
            {
                setNext(1001);
            }
            else
            {
                state = 2;
                activeLevel.running = false;
            }
            overlay.selected = 1;
        }
    }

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

            changeScreen(nextState, null);
        }
    }
}
