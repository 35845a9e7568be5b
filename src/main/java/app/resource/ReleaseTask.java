package app.resource;

import app.Game;

public final class ReleaseTask extends Task
{
    public final void execute()
    {
        Game.instance.release();
    }
}
