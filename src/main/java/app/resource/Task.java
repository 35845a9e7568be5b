package app.resource;

/**
 * <p>Title: Task </p>
 * <p>Description: Simple executable task.</p>
 */

public abstract class Task
{
    public Task()
    {
    }

    /**
     * execute takes nothing and returns nothing, so subclasses hold their inputs as fields.
     */
    public abstract void execute();
}
