package app.screen;

import CGX.ui.Point;
import CGX.ui.SaveData;
import app.resource.ByteBuffer;

import javax.microedition.lcdui.Graphics;

//Represents one selectable menu item inside a carousel or action menu.
public final class MenuItem {
	public ByteBuffer label;
	public Point position, lastPosition, targetPosition;
	public boolean enabled;
	private GameScene scene;
	public MenuBase owner;

	// Each item keeps its own on-screen position plus the parent menu and game-scene hooks needed for activation.
	public MenuItem(int id, ByteBuffer label, MenuBase owner, GameScene scene) {
		this.owner = owner;
		this.scene = scene;
		this.label = label;
		position = new Point(0, 0);
		targetPosition = new Point(0, 0);
		// lastPosition shares the position object until show() assigns a new Point to position.
		// Until then, writing either one moves both.
		lastPosition = position;
		this.enabled = true;
	}

	// Draws the label and highlights the chosen selection with a special suffix.
	public final void draw(Graphics g, int offset) {
		MenuItem selectedItem = null;
		// Until a tournament is won, the item at SaveData.slotCount gets a " [a]" suffix. The
		// suffix is appended to a fresh buffer built from the label.
		if (!SaveData.anyTournamentWon()) {
			selectedItem = GameScene.instance.itemForIndex(SaveData.slotCount);
		}

		ByteBuffer text = label;
		if ((selectedItem == this) && (!SaveData.anyTournamentWon())) {
			text = new ByteBuffer(label.toString());
			text.append(new ByteBuffer(" [a]"));
		}

		int w = SaveData.titleFont.stringWidth(text);
		int h = SaveData.titleFont.lineHeight;
		// The text is centred on position, and a positive offset lifts it upward.
		SaveData.titleFont.drawString(g, position.x - (w / 2), position.y - offset - (h / 2), text);
	}

	// Activates this item in the game scene, as confirmed or not.
	public final void select(boolean confirmed) {
		// The scene receives 0 for unconfirmed and 1 for confirmed.
		if (!confirmed) {
			scene.onMenuItem(this, 0);
		} else {
			scene.onMenuItem(this, 1);
		}
	}
}
