/*
 * Holds shared fonts, sprite engines and audio in static fields, and persists player data in RMS
 * record stores as streams of ints written with DataOutputStream. The constructor must run first,
 * because it allocates the highScores, bestScores and bestNames arrays that the load, save and
 * clear methods index directly. The stores written here hold the toggle setting, the best
 * tournament result per category, the per-index high scores, and an in-progress tournament
 * snapshot that saveState writes, loadState reads, and saveScores or clearAll delete. I/O failures
 * are printed and swallowed, so in-memory values stay as they were when the failure happened.
 */
package CGX.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.resource.ResourceManager;

public final class SaveData {
  /**
   * Five labels each, kept in the same order in both arrays.
   */
  public static final String[] selectLabels = new String[] { "SELECT", "SELECT.", "SEL.", "AUSW.", "SELEC." };
  public static final String[] exitLabels = new String[] { "EXIT", "QUITTER", "ESCI", "BEENDEN", "SALIR" };

  public static app.graphics.Engine font;
  public static app.graphics.Engine titleFont;
  public static app.graphics.Engine smallFont;
  public static app.graphics.Engine scrollFont;
  public static app.graphics.Engine bitmapFont;
  public static Font systemFont;

  /**
   * Loaded by showCredits; initLayout takes four animations and two images from this set.
   */
  private static final long[] assetIds = new long[] {
    -4294967295L, 1840146570655L, 1904084363512L, 1968731159441L, 2033317007678L,
    2356738971049L, 2418849483315L, 2482730597252L, 2097385664178L, 2675846297509L
  };

  public static app.graphics.Engine spriteA;
  public static app.graphics.Engine spriteB;
  public static app.graphics.Engine spriteC;
  public static app.graphics.Engine spriteD;

  /**
   * Candidate value that recordHighScore stores when it beats the entry at an index.
   */
  public static int minScore;
  public static int lastGrade;
  public static app.audio.AudioManager audio;
  /**
   * Either 0 or 1; flipped by toggleAndSave and written to the "CGAMESX_S" store.
   */
  public static int toggleState;

  public static Image cursorImage;
  public static boolean scoresDirty;
  /**
   * Seven entries, persisted together under "CGAMESX_SEHS".
   */
  public static int[] highScores;
  /**
   * Three categories of {score, elapsed}; a score starts at 99 and a lower value is better.
   */
  public static int[][] bestScores;
  /**
   * One name per category, parallel to bestScores.
   */
  public static app.resource.ByteBuffer[] bestNames;

  public static Image overlay;
  public static int moreGamesFlag;
  public static String moreGamesUrl;
  public static int slotCount = 6;

  public SaveData() {
    // Small, plain, proportional system font.
    SaveData.systemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    SaveData.audio = new app.audio.AudioManager();

    SaveData.highScores = new int[7];
    for (int i = 0; i < SaveData.highScores.length; i++) {
      SaveData.highScores[i] = 0;
    }

    SaveData.bestScores = new int[3][2];
    for (int t = 0; t < 3; t++) {
      SaveData.bestScores[t][0] = 99;
      SaveData.bestScores[t][1] = 0;
    }

    SaveData.moreGamesFlag = 0;
    // Default used when no URL property is provided.
    SaveData.moreGamesUrl = "http://www.moregames.example";

    SaveData.bestNames = new app.resource.ByteBuffer[3];
    for (int t = 0; t < SaveData.bestNames.length; t++) {
      // Empty names let saveScores write a zero-length entry for categories nobody has played.
      SaveData.bestNames[t] = new app.resource.ByteBuffer("");
    }
  }

  public static boolean anyTournamentWon() {
    // A category best of 0 counts as won; the default of 99 never does.
    if (SaveData.bestScores[0][0] == 0 || SaveData.bestScores[1][0] == 0 || SaveData.bestScores[2][0] == 0) {
      return true;
    }
    return false;
  }

  public static void toggleAndSave() {
    SaveData.toggleState++;
    // Cycles 0, 1, 0, saves the new value and stops any playing sound.
    if (SaveData.toggleState > 1) SaveData.toggleState = 0;
    saveToggle();
    audio.stopAll();
  }

  public static app.resource.ByteBuffer buildLabel() {
    // Builds the base label text, then " [", the string for the current toggle value, and "]".
    app.resource.ByteBuffer label = new app.resource.ByteBuffer(ResourceManager.strings[66].array());
    label.append(new app.resource.ByteBuffer(" ["));
    if (SaveData.toggleState == 0) {
      label.append(ResourceManager.strings[21]);
    } else if (SaveData.toggleState == 1) {
      label.append(ResourceManager.strings[22]);
    }
    label.append(new app.resource.ByteBuffer("]"));
    return label;
  }

  public static void playToggleSound(int id, int pan) {
    // Stays silent while the toggle is 0; otherwise it stops other sounds and passes the toggle
    // value as the second play argument.
    if (SaveData.toggleState != 0) {
      SaveData.audio.stopAll();
      SaveData.audio.play(id, SaveData.toggleState, 1);
    }
  }

  public static void saveToggle() {
    try {
      // The record is exactly one 4-byte int.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream(4);
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(SaveData.toggleState);
      byte[] data = buffer.toByteArray();
      out.close();
      app.Game.resources.saveRecord("CGAMESX_S", data);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void loadMoreGames() {
    try {
      String flag = ((MIDlet) CGX.GameApp.midlet).getAppProperty("RP-GetMoreGames");
      // A missing or non-numeric property makes parseInt throw, and the flag falls back to 0.
      SaveData.moreGamesFlag = Integer.parseInt(flag);
    } catch (Exception ignored) {
      SaveData.moreGamesFlag = 0;
    }
    try {
      String url = ((MIDlet) CGX.GameApp.midlet).getAppProperty("RP-GetMoreGamesURL");
      // A null property keeps the current URL.
      if (url != null) SaveData.moreGamesUrl = url;
    } catch (Exception ignored) {
      SaveData.moreGamesUrl = "http://www.moregames.example";
    }

    // The stored toggle is read only when the toggle is already nonzero, and a stored 0 becomes 1,
    // so this path never switches it off.
    if (SaveData.toggleState == 0) return;
    try {
      byte[] data = ResourceManager.loadRecord("CGAMESX_S");
      if (data != null) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        int value = in.readInt();
        SaveData.toggleState = value;
        if (SaveData.toggleState == 0) {
          SaveData.toggleState = 1;
        }
        in.close();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void saveScores() {
    try {
      Leaderboard lb = Leaderboard.current;
      int score = lb.computeScore();
      int elapsed = lb.elapsed;
      // a lower score wins; on a tie the larger elapsed value replaces the old entry
      if (SaveData.bestScores[lb.category][0] > score) {
        SaveData.bestScores[lb.category][0] = score;
        SaveData.bestScores[lb.category][1] = elapsed;
        SaveData.bestNames[lb.category] = lb.name;
      }
      // For example, with an old entry of {5, 30}, score 5 with elapsed 40 replaces it, score 5
      // with elapsed 20 does not, and score 4 always does.
      if (SaveData.bestScores[lb.category][0] == score && elapsed >= SaveData.bestScores[lb.category][1]) {
        SaveData.bestScores[lb.category][0] = score;
        SaveData.bestScores[lb.category][1] = elapsed;
        SaveData.bestNames[lb.category] = lb.name;
      }
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);

      // Per-category layout: score, elapsed, name length, then the name bytes; loadScores reads
      // this same order back.
      for (int i = 0; i < SaveData.bestScores.length; i++) {
        for (int j = 0; j < SaveData.bestScores[i].length; j++) {
          out.writeInt(SaveData.bestScores[i][j]);
        }
        byte[] nameBytes = SaveData.bestNames[i].array();
        out.writeInt(nameBytes.length);
        out.write(nameBytes);
      }
      byte[] data = buffer.toByteArray();
      out.close();
      app.Game.resources.saveRecord("CGAMESX_THS", data);
      // the tournament is over: it is no longer offered to continue
      deleteTitleStore();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void recordHighScore(int index) {
    // Only a larger minScore replaces the entry and triggers a rewrite of all seven values; an
    // out-of-range index throws.
    if (SaveData.highScores[index] < SaveData.minScore) {
      SaveData.highScores[index] = SaveData.minScore;
      SaveData.scoresDirty = true;
      try {
        // 28 bytes, seven 4-byte ints.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(4 * SaveData.highScores.length);
        DataOutputStream out = new DataOutputStream(buffer);
        for (int i = 0; i < SaveData.highScores.length; i++) {
          out.writeInt(SaveData.highScores[i]);
        }
        byte[] data = buffer.toByteArray();
        out.close();
        app.Game.resources.saveRecord("CGAMESX_SEHS", data);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  public static void loadScores() {
    try {
      byte[] data = ResourceManager.loadRecord("CGAMESX_THS");
      // With no data the defaults stay; a short record throws EOFException partway through,
      // leaving the earlier categories already updated.
      if (data != null) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        for (int i = 0; i < SaveData.bestScores.length; i++) {
          for (int j = 0; j < SaveData.bestScores[i].length; j++) {
            SaveData.bestScores[i][j] = in.readInt();
          }
          int len = in.readInt();
          // The length comes from the record and must match the bytes saveScores wrote.
          byte[] nameBytes = new byte[len];
          for (int k = 0; k < len; k++) {
            nameBytes[k] = in.readByte();
          }
          SaveData.bestNames[i] = new app.resource.ByteBuffer(nameBytes);
        }
        in.close();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void loadProgress() {
    try {
      byte[] data = ResourceManager.loadRecord("CGAMESX_SEHS");
      if (data != null) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        // Same seven-int layout that recordHighScore writes.
        for (int i = 0; i < SaveData.highScores.length; i++) {
          SaveData.highScores[i] = in.readInt();
        }
        in.close();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void loadState() {
    try {
      byte[] data = ResourceManager.loadRecord("CGAMESX_T");
      if (data != null) {
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);
        // The sizes of players and ranks come from Leaderboard's constructor and must match the
        // snapshot that saveState wrote.
        Leaderboard lb = new Leaderboard();
        for (int i = 0; i < lb.players.length; i++) {
          lb.players[i].score = in.readInt();
          lb.players[i].rate = in.readInt();
        }
        lb.elapsed = in.readInt();
        for (int i = 0; i < lb.ranks.length; i++) {
          lb.ranks[i] = in.readInt();
        }
        lb.levelIndex = in.readInt();
        lb.category = in.readInt();
        int len = in.readInt();
        byte[] nameBytes = new byte[len];
        for (int k = 0; k < len; k++) {
          nameBytes[k] = in.readByte();
        }
        lb.name = new app.resource.ByteBuffer(nameBytes);
        in.close();
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void deleteTitleStore() {
    try {
      // A store that does not exist raises a RecordStoreException, which is ignored.
      RecordStore.deleteRecordStore("CGAMESX_T");
    } catch (RecordStoreException ignored) {
    }
  }

  public static void saveState() {
    try {
      Leaderboard lb = Leaderboard.current;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      // This field order is the contract loadState reads back: score and rate per player, elapsed,
      // each rank, level index, category, then the name length and bytes.
      for (int i = 0; i < lb.players.length; i++) {
        out.writeInt(lb.players[i].score);
        out.writeInt(lb.players[i].rate);
      }
      out.writeInt(lb.elapsed);
      for (int i = 0; i < lb.ranks.length; i++) {
        out.writeInt(lb.ranks[i]);
      }
      out.writeInt(lb.levelIndex);
      out.writeInt(lb.category);
      byte[] nameBytes = lb.name.array();
      out.writeInt(nameBytes.length);
      out.write(nameBytes);
      byte[] data = buffer.toByteArray();
      out.close();
      app.Game.resources.saveRecord("CGAMESX_T", data);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  public static void clearAll() {
    // Deletes the stores, restores the constructor defaults in memory and drops the current
    // leaderboard; bestNames is reused rather than reallocated, so the constructor must have run.
    deleteTitleStore();
    try { RecordStore.deleteRecordStore("CGAMESX_SEHS"); } catch (RecordStoreException ignored) {}
    try { RecordStore.deleteRecordStore("CGAMESX_ST"); } catch (RecordStoreException ignored) {}
    try { RecordStore.deleteRecordStore("CGAMESX_THS"); } catch (RecordStoreException ignored) {}

    SaveData.highScores = new int[7];
    for (int i = 0; i < SaveData.highScores.length; i++) SaveData.highScores[i] = 0;

    SaveData.bestScores = new int[3][2];
    for (int t = 0; t < 3; t++) {
      SaveData.bestScores[t][0] = 99;
      SaveData.bestScores[t][1] = 0;
      SaveData.bestNames[t] = new app.resource.ByteBuffer("");
    }

    Leaderboard.current = null;
  }

  public static void showCredits() {
    // Sets the string counts, then loads the shared asset ids that initLayout reads from.
    ResourceManager.setStringCounts(92, 81, 82, 82);
    app.Game.resources.load(assetIds);
  }

  public static void initLayout() {
    SaveData.spriteA = new app.graphics.Engine();
    SaveData.spriteA.attach(app.Game.resources.loadAnimation(1840146570655L), 40, 40, 0);
    SaveData.spriteA.frame = 0;

    SaveData.spriteB = new app.graphics.Engine();
    SaveData.spriteB.attach(app.Game.resources.loadAnimation(1904084363512L), 0, 0);
    SaveData.spriteB.frame = 0;

    SaveData.spriteC = new app.graphics.Engine();
    SaveData.spriteC.attach(app.Game.resources.loadAnimation(1968731159441L), 0, 0);
    SaveData.spriteC.frame = 0;

    SaveData.spriteD = new app.graphics.Engine();
    SaveData.spriteD.attach(app.Game.resources.loadAnimation(2033317007678L), 0, 0);
    SaveData.spriteD.frame = 0;

    SaveData.cursorImage = app.Game.resources.loadImage(2482730597252L);
    SaveData.overlay = app.Game.resources.loadImage(2675846297509L);

    // The font fields are aliases of the sprite engines; smallFont and scrollFont share spriteC.
    SaveData.font = SaveData.spriteB;
    SaveData.titleFont = SaveData.spriteA;
    SaveData.smallFont = SaveData.spriteC;
    SaveData.scrollFont = SaveData.spriteC;
    SaveData.bitmapFont = SaveData.spriteD;
  }
}
