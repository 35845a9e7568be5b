package app.audio;

import app.resource.ByteSlice;
import app.resource.ResourceManager;
import app.debug.Logger;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * <p>Title: AudioManager </p>
 * <p>Description: Responsible for handling the audio playing.</p>
 */

public final class AudioManager
{
    /**
     * Indexed by the values in types; a type outside 0..4 throws when a sound is loaded or logged.
     */
    private static final String[] mimeTypes =
        {
        "audio/amr", "audio/midi", "audio/mpeg", "audio/x-wav",
        "Nokia tone format"
    };

    /**
     * Indexed by the level argument of play; the chosen value goes to VolumeControl.setLevel,
     * which takes 0..100.
     */
    private static final int[] volumeLevels =
        {
        0, 75, 50, 100
    };

    /** The audio manager state. */
    private int state;

    /** The number of players (sounds) currently loaded. */
    private int count;

    /** The player instances (sounds). */
    private Player[] players;

    /** The loop counts of all sounds. */
    private int[] loopCounts;

    /** The state of all sounds. */
    private int[] statuses;

    /** The volume levels of all sounds. */
    private int[] levels;

    /** The volume control instances of all volume controls. */
    private VolumeControl[] volumeControls;

    // The type of sounds (indexes in the mime types array).
    private int[] types;

    /** The data of all sounds. */
    private ByteSlice[] slices;

    /** The index of the sound waiting to be played, or -1. */
    private int lastIndex;

    /** Holds the next playable time stamp. */
    private long blockedUntil;

    /**
     * Creates the required number of sound instances and sets the state to
     * allocated.
     *
     * @param count the number of sound to be allocated.
     */
    public final void allocate(int count)
    {
        // Arrays are sized once here; load writes ids.length entries, so a group larger than this
        // count throws ArrayIndexOutOfBoundsException.
        players = new Player[count];
        loopCounts = new int[count];
        statuses = new int[count];
        levels = new int[count];
        volumeControls = new VolumeControl[count];

        // allocating the sounds types.
        types = new int[count];

        // creating the data array.
        slices = new ByteSlice[count];

        // prepared to add the items.
        this.count = 0;

        // invalidating the last used sound.
        lastIndex = -1;
        // State 0 means nothing is loaded; update does nothing until load sets state 1.
        state = 0;
    }

    /**
     * Loads the sounds with the given resource IDs and returning the status.
     *
     * @param resourceManager the resource manager responsible for loading the
     * sounds.
     * @param ids the sounds to load.
     * @param _types the types of the sounds to load.
     *
     * @return 0.
     */
    public final int load(ResourceManager resourceManager, long[] ids, int[] _types)
    {
        // clean up old sounds
        if (count != 0)
        {
            // The old group's players are closed before their slots are overwritten by the new
            // group.
            releaseAll();
        }

        // number of new sounds in this group.
        count = ids.length;

        // A sound that fails to load is only logged; load still returns 0.
        for (int i = 0; i < count; ++i)
        {
            types[i] = _types[i];
            slices[i] = resourceManager.getSlice(ids[i]);
            loadPlayer(i);
        }

        // Drops any request queued for the previous group, whose indexes no longer apply.
        lastIndex = -1;
        state = 1;

        return 0;
    }

    /**
     * Tries to play the given sound at that level times loop count.
     *
     * @param index the index of the sound to be played.
     * @param level the index in the volume level array.
     * @param loop the number of the times this sound should be played.
     */
    public final void play(int index, int level, int loop)
    {
        // blockedUntil is set 1 ms after each successful start, so a play request within that
        // millisecond is dropped.
        if (blockedUntil > System.currentTimeMillis())
        {
            return;
        }

        // A sound started as endless loop while it is still playing a finite
        // loop is ended first.
        if ((loop == -1) && isPlaying(index) && (loopCounts[index] != -1))
        {
            endSound(index);
        }

        if (loop == -1)
        {
            loop = -1;
        }

        // play only queues the request and update starts it; a second play before the next update
        // replaces the pending index.
        loopCounts[index] = loop;
        // level must be 0..3; the stored value is applied when the sound starts.
        levels[index] = volumeLevels[level];
        lastIndex = index;
    }

    /**
     * Returns True if the given index player is playing.
     *
     * @param index the index of the player to verify.
     *
     * @return True if the given index player is playing.
     */
    private boolean isPlaying(int index)
    {
        // A null player never counts as playing; an endless loop marked started counts as playing
        // whatever the player state.
        return ((players[index] != null) &&
                (((statuses[index] == 2) && (loopCounts[index] == -1)) ||
                 (players[index].getState() == Player.STARTED)));
    }

    /**
     * Pauses the tone player.
     */
    public final void pause()
    {
        // If it is playing, then pause it...
        if (state == 1)
        {
            Logger.log("INFO: Start pause");
            pauseAll();

            // Sounds are stopped right away, not on the next update.
            state = 3;
        }
    }

    /**
     * Resumes the tone player.
     */
    public final void resume()
    {
        // resumes the sound if it was previously paused...
        if (state == 3)
        {
            // Only flags the resume; update does the work on its next call.
            state = 4;
        }
    }

    // Stops the given sound and invalidates it as the pending sound.
    private void endSound(int index)
    {
        stopSound(index);

        // A paused sound is flagged as stopped.
        if (statuses[index] == 3)
        {
            statuses[index] = 1;
        }

        // Clears the pending request so update does not restart a sound that was just ended.
        if (lastIndex == index)
        {
            lastIndex = -1;
        }
    }

    /**
     * count and state are kept, so playing a sound again makes update reload its player first and
     * start it on a later update.
     */
    public final void stopAll()
    {
        // stops all the sounds and deallocates their players.
        for (int i = 0; i < count; ++i)
        {
            endSound(i);
            destroyPlayer(i);
        }
    }

    /**
     * Drops the slices so their bytes can be collected; the allocated capacity is kept. Always
     * returns 0.
     */
    public final int releaseAll()
    {
        for (int i = 0; i < count; ++i)
        {
            destroyPlayer(i);

            types[i] = -1;
            slices[i] = null;
        }

        count = 0;
        state = 0;

        return 0;
    }

    /**
     * Advances one step per call: 1 starts the pending sound once no other sound holds playback, 2
     * pauses all and moves to 3, 4 requeues a paused sound and returns to 1, 5 closes every player
     * and 6 reloads them before returning to 1. Always returns 0.
     */
    public final int update()
    {
        switch (state)
        {
            case 1:
            {
                if (lastIndex != -1)
                {
                    int index = lastIndex;
                    // Here "playing" means a usable player exists, not that it is sounding.
                    boolean playing = ((players[index] != null) &&
                                       (players[index].getState() != Player.CLOSED));

                    if (!playing)
                    {
                        // lastIndex stays set after a successful load, so the sound starts on a
                        // following update.
                        loadPlayer(lastIndex);
                    }
                    else
                    {
                        boolean available = true;

                        // checks whether another sound is still playing
                        for (int i = 0; (i < count) && available; ++i)
                        {
                            // A started sound blocks this update even if it has just finished; it
                            // is marked ready so a later update can go ahead.
                            if (statuses[i] == 2)
                            {
                                if (!isPlaying(i))
                                {
                                    statuses[i] = 1;
                                }

                                available = false;
                            }
                            else if (statuses[i] == 4)
                            {
                                if (!isPlaying(i))
                                {
                                    statuses[i] = 1;
                                    available = false;
                                }
                            }
                        }

                        if (available)
                        {
                            // On failure lastIndex stays set, so the start is retried on every
                            // update.
                            int res = startPlayer(lastIndex);

                            if (res == 0)
                            {
                                lastIndex = -1;
                                blockedUntil = System.currentTimeMillis() + 1;
                            }
                        }
                    }
                }
            }
            break;

            case 2:
            {
                pauseAll();
                state = 3;
            }
            break;

            case 4:
            {
                Logger.log("INFO: Resuming all paused audio");

                // A pending sound takes priority over resuming paused ones.
                if (lastIndex == -1)
                {
                    // There is not any sound set to be played,
                    // so the paused sounds are set to be played again.
                    for (int i = 0; i < count; ++i)
                    {
                        // Only the highest-index paused sound ends up pending; lower ones are just
                        // marked ready.
                        if (statuses[i] == 3)
                        {
                            statuses[i] = 1;
                            lastIndex = i;
                        }
                    }
                }

                state = 1;
            }
            break;

            case 5:
            {
                // Deallocate all the sounds for that group.
                for (int i = 0; i < count; ++i)
                {
                    // Players are rebuilt from the kept slices in state 6, on the next update.
                    destroyPlayer(i);
                }

                state = 6;
            }
            break;

            case 6:
            {
                // Allocate them again, they should be prepared to
                // be played.
                for (int i = 0; i < count; ++i)
                {
                    loadPlayer(i);
                }

                state = 1;
            }
            break;
        }

        return 0;
    }

    /**
     * Builds a realized and prefetched player from the slice; returns 0, or -1 after logging.
     */
    private int loadPlayer(int index)
    {
        int status = 0;

        Logger.log("INFO: Loading sound " + index + " of type " +
                   mimeTypes[types[index]]);

        try
        {
            ByteArrayInputStream in = new ByteArrayInputStream(slices[index].bytes,
                                                               slices[index].offset,
                                                               slices[index].length);

            // Open the input stream and read the audio clip file.
            players[index] = Manager.createPlayer(in, mimeTypes[types[index]]);

            // Doing this work here keeps it out of startPlayer.
            players[index].realize();
            players[index].prefetch();

            // Controls the volume (if supported).
            volumeControls[index] = (VolumeControl) ((Controllable) players[index]).getControl(
                    "VolumeControl");
            // Status 1 means a player is ready to start.
            statuses[index] = 1;

            in.close();
        }
        catch (Exception e)
        {
            Logger.log("ERROR: cannot load sound " + index + " of type " +
                       mimeTypes[types[index]], e);

            // Any pending request is dropped, not only one for this index.
            lastIndex = -1;
            status = -1;
        }

        return status;
    }

    /**
     * Only endless loops get status 3 and are requeued by a resume; finite sounds stay stopped.
     */
    private void pauseAll()
    {
        Logger.log("INFO: Pausing all audio");

        for (int i = 0; i < count; ++i)
        {
            if (((statuses[i] == 2) || isPlaying(i)))
            {
                // A started sound that has already finished is just marked ready.
                if (!isPlaying(i))
                {
                    statuses[i] = 1;
                }
                else
                {
                    // endSound sets status 4 or 1, so the status 3 assignment must follow it.
                    endSound(i);

                    // only endless loops are resumed later.
                    if (loopCounts[i] == -1)
                    {
                        statuses[i] = 3;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 or -1 after logging; status 4 marks a player still reported as playing after stop.
     */
    private int stopSound(int index)
    {
        Logger.log("INFO: Stopping sound " + index);

        try
        {
            players[index].stop();

            if (isPlaying(index))
            {
                statuses[index] = 4;
            }
            else
            {
                statuses[index] = 1;
            }
        }
        catch (Exception e)
        {
            Logger.log("ERROR: failed to stop sound " + index, e);

            return -1;
        }

        return 0;
    }

    /**
     * Status 0 means no player; on failure the slot keeps its player and status and -1 is
     * returned.
     */
    private int destroyPlayer(int index)
    {
        try
        {
            players[index].stop();
            players[index].deallocate();
            players[index].close();

            players[index] = null;
            statuses[index] = 0;
        }
        catch (Exception e)
        {
            Logger.log("ERROR: failed to kill sound " + index);

            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 once started; returns -1 if the sound is already playing, which still marks it
     * started, or if starting throws.
     */
    private int startPlayer(int index)
    {
        if (isPlaying(index))
        {
            Logger.log("WARN: Failed to play sound " + index +
                       " because it is already playing!");
            statuses[index] = 2;

            return -1;
        }

        try
        {
            // sets the volume, ensuring that the sound is not muted.
            if (volumeControls[index] != null)
            {
                volumeControls[index].setMute(false);
                volumeControls[index].setLevel(levels[index]);
            }

            // Set before start; -1 loops until stopped, and a count of 0 makes setLoopCount throw,
            // which is caught below.
            players[index].setLoopCount(loopCounts[index]);
            players[index].start();

            statuses[index] = 2;
        }
        catch (Exception e)
        {
            Logger.log("ERROR: failed to play sound " + index + " (isStarted:" +
                       isPlaying(index) + " status:" + statuses[index] + ")", e);

            return -1;
        }

        return 0;
    }
}
