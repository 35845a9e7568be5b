package app.resource;

import app.Game;

public final class ResetTask extends Task
{
    public final void execute()
    {
        Game.instance.reset();
    }
}
