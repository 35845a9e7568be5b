/*
 * A Task whose execute call reads the pack index through the shared Game instance.
 */
package app.resource;

import app.Game;

public final class PackIndexTask extends Task
{
    public final void execute()
    {
        Game.instance.readPackIndex();
    }
}
