/*
 * A Task whose execute call loads the string table through the shared Game instance.
 */
package app.resource;

import app.Game;

public final class StringTableTask extends Task
{
    public final void execute()
    {
        Game.instance.loadStringTable();
    }
}
