package CGX.ui;

public abstract interface Updatable {
  public abstract void update(int delta);
}
