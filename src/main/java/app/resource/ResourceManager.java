/*
 * Loads game resources named by 64-bit ids, decoding them into images, animations and byte slices
 * kept in a table under the low 32 bits of each id. The resources come from a pack index read into
 * a fixed cache, or from separate files that the index names. load and insertPack queue ids and
 * set state 6. Each process() call then handles one queued id. A high word of all ones runs a
 * numbered task; any other high word is the cache offset of the object's header. Objects in the
 * cache can be decoded only once cacheChunk has filled it. The class also parses the per-language
 * string table into the shared buffer and keeps save data in one-record RMS stores.
 */
package app.resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import app.Game;
import app.graphics.Animation;
import app.debug.Logger;

public final class ResourceManager extends ValueHolder
{
    /**
     * Shared scratch area sized by setup. The language file and every stream-loaded type 1 image
     * are read into it, so bufferSize caps both.
     */
    private static byte[] buffer;
    /**
     * Replaced by setup; cacheChunk opens resourceDir + packName + packExtension.
     */
    private static String packName = "M_3D";
    private static String resourceDir = "/res/";
    private static String packExtension = ".spg";
    private static String binExtension = ".bin";

    private static String[] languages = new String[]
    {
        "en", "fr", "it", "de", "es", "nl", "pt"
    };


    /**
     * Holds resourceDir from setup onward. loadObject appends an external file's name to it only
     * while opening that file.
     */
    private static StringBuffer pathBuffer;
    /**
     * Queue for the running pack. In each entry the high word is a cache offset, or all ones for a
     * task; the low word is the object key or the task index.
     */
    private long[] packIds;
    private int packIndex;
    /**
     * Stays open across cacheChunk calls until the pack file ends. loadObject also reuses it for
     * external files.
     */
    private InputStream stream;
    private DataInputStream dataStream;
    private boolean cacheReady;
    /**
     * Holds the pack index. It is filled in pieces by cacheChunk, and cacheReady turns true once
     * it is full.
     */
    private byte[] cache;
    private Task[] tasks;
    private Hashtable objects;
    /**
     * A single reused lookup key. Its value is set to an id's low word before every table access.
     */
    private IntKey key;
    private int retryCount;
    /**
     * The last object id loaded or found by process(); it is reset to -1 after each task entry.
     */
    private long currentId = -1;
    /**
     * Number of cache bytes filled so far.
     */
    private int bufferOffset = 0;
    /**
     * Stays -1 until the first chunk arrives; getProgress divides it by 4, and -1 / 4 is 0 in
     * Java.
     */
    private int loadPercent = -1;
    private static int stringCount;
    /**
     * Entry of the string table that loadStrings patches after parsing.
     */
    private static int hintStringIndex;
    public static ByteBuffer[] strings;
    // the string table under the names the menus and events read it by
    public static ByteBuffer[] frames, texts;
    /**
     * Index into languages, so 0 to 6.
     */
    private int languageIndex = 0;

    /**
     * Must run before load, process or loadStrings, because they use what is allocated here. The
     * cache gets a fixed 1448 bytes. The method returns 0 and leaves state 2, so the next load
     * starts a fresh pack.
     */
    public int setup(int indexSize, int objectCount, int bufferSize, String name)
    {
        packName = name;
        int cacheSize = 1448;
        if ((cacheSize > 0))
        {
            this.cache = new byte[cacheSize];
        }
        else
        {
            this.cache = null;
        }
        this.tasks = new Task[4];
        // Task entries whose low word is 0 or 1 reach these through processObject; slots 2 and 3
        // stay null.
        this.tasks[1] = new StringTableTask();
        this.tasks[0] = new PackIndexTask();
        pathBuffer = new StringBuffer(128);
        // Every path built later starts with this prefix. loadObject trims the buffer back to this
        // length after each external file.
        pathBuffer.insert(0, ResourceManager.resourceDir);
        this.objects = new Hashtable(100);
        this.key = new IntKey(0);
        ResourceManager.buffer = new byte[bufferSize];
        super.state = 2;
        this.retryCount = 3;
        return 0;
    }

    public int release()
    {
        for (int i = 0; i < this.tasks.length; ++i)
        {
            this.tasks[i] = null;
        }
        this.tasks = null;
        ResourceManager.strings = null;
        this.objects = null;
        this.key = null;
        pathBuffer = null;
        this.cache = null;
        return 0;
    }

    /**
     * Does nothing outside state 6. In state 6 it handles exactly one queued entry per call and
     * returns 0, or -1 when an object cannot be loaded. It returns to state 2 after the last
     * entry.
     */
    public int process()
    {
        if ((super.state == 6))
        {
            // After an interruption, if the current entry is not a task, the entry before it is
            // unloaded. packIndex then steps back onto it, so the code below loads it again.
            if (Game.interrupted)
            {
                Logger.log("crlResMgr: load interrupted (top)");
                if ((this.packIndex > 0))
                {
                    if (((this.packIds[this.packIndex] >> 32) != 0xFFFFFFFF))
                    {
                        Logger.log("not currently handling a procobj");
                        this.unloadObject(this.packIds[--this.packIndex]);
                        if (this.packIndex > 0)
                        {
                            this.currentId = this.packIds[this.packIndex - 1];
                        }
                        else
                        {
                            this.currentId = -1;
                        }
                    }
                    else
                    {
                        Logger.log(new StringBuffer().append("currently handling procobj id ").append(this.packIds[this.packIndex]).append(", prev id = ").append(this.packIds[this.packIndex - 1]).append(", (set to ").append(this.currentId).append(")").toString());
                    }
                }
                Game.interrupted = false;
            }

            long objectId;
            // A zero entry is skipped, but it still advances packIndex.
            if ((objectId = this.packIds[this.packIndex]) != 0)
            {
                // an id whose high word is -1 selects a processing task instead of a resource
                if (((objectId >> 32) == 0xFFFFFFFF))
                {
                    this.processObject(this.currentId, (int) objectId);
                    this.currentId = -1;
                }
                else
                {
                    this.key.value = (int) objectId;
                    if (!this.objects.containsKey(this.key))
                    {
                        System.gc();
                        // The first attempt plus up to three retries, with ByteUtil.collect
                        // between them. Success is judged by the table now holding the key,
                        // because loadObject reports failure only by logging. With four failures
                        // in a row, retryCount goes 2, 1, 0, -1, and the pack stops with state
                        // still 6.
                        this.retryCount = 3;
                        boolean triedOk = false;
                        while (!triedOk)
                        {
                            this.loadObject(objectId);
                            this.key.value = (int) objectId;
                            if (this.objects.get(this.key) != null)
                            {
                                triedOk = true;
                                this.currentId = objectId;
                                continue;
                            }
                            if ((--this.retryCount >= 0))
                            {
                                ByteUtil.collect();
                                continue;
                            }
                            Logger.log(new StringBuffer().append("ERR: can't load ").append(objectId).append(", tried 3 times, giving up").toString());
                            return -1;
                        }
                    }
                    else
                    {
                        // An object already in the table is not decoded again; it only becomes
                        // currentId.
                        this.currentId = objectId;
                        Logger.log(new StringBuffer().append("INFO: alreadyLoaded(").append(ByteUtil.describe(objectId)).append(")").toString());
                    }
                }
            }

            // Unloads the entry just handled and steps back, so the increment below lands on it
            // again. For example, packIndex 3 becomes 2 and then 3, and the next call reloads it.
            if (Game.interrupted)
            {
                Logger.log("crlResMgr: load interrupted (bottom)");
                if ((this.packIndex >= 0))
                {
                    if (((this.packIds[this.packIndex] >> 32) != 0xFFFFFFFF))
                    {
                        Logger.log("not currently handling a procobj");
                        this.unloadObject(this.packIds[this.packIndex]);
                        ByteUtil.collect();
                        this.packIndex--;
                        if (this.packIndex > 0)
                        {
                            this.currentId = this.packIds[this.packIndex - 1];
                        }
                        else
                        {
                            this.currentId = -1;
                        }
                    }
                    else
                    {
                        Logger.log(new StringBuffer().append("currently handling procobj id ").append(this.packIds[this.packIndex]).append(", prev id = ").append(this.packIndex > 0 ? this.packIds[this.packIndex - 1] : -1).append(", (set to ").append(this.currentId).append(")").toString());
                    }
                }
                Game.interrupted = false;
            }

            // When the last entry is done, the queue is dropped and state returns to 2, which
            // getProgress reports as 100.
            this.packIndex += 1;
            if ((this.packIndex == this.packIds.length))
            {
                this.packIndex = 0;
                this.packIds = null;
                super.state = 2;
                ByteUtil.collect();
            }
            return 0;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Nothing is decoded here. It returns whatever a pack load stored under the id's low word, or
     * null if nothing is stored. A stored object of another class throws ClassCastException.
     */
    public Image loadImage(long objectId)
    {
        this.key.value = (int) objectId;
        return (Image) this.objects.get(this.key);
    }

    public Animation loadAnimation(long objectId)
    {
        this.key.value = (int) objectId;
        return (Animation) this.objects.get(this.key);
    }

    /**
     * Returns -1 only in state 0. In state 2 it starts a new pack from this array. In any other
     * state it appends the ids to the running pack.
     */
    public int load(long[] objectIds)
    {
        if ((super.state == 0))
        {
            Logger.log("ERROR: crlResourceManager Closed");
            return -1;
        }
        if ((super.state != 2))
        {
            this.insertPack(objectIds);
            return 0;
        }
        ByteUtil.collect();
        // The array itself is kept, and process() later sets it to null.
        this.packIds = objectIds;
        this.packIndex = 0;
        super.state = 6;
        return 0;
    }

    public ByteSlice getSlice(long objectId)
    {
        this.key.value = (int) objectId;
        return (ByteSlice) this.objects.get(this.key);
    }

    /**
     * Reads the next piece of the pack file into the cache on each call. It marks the cache ready
     * once a read yields no bytes. Errors are logged and leave the cache not ready, so loadObject
     * keeps failing.
     */
    public void cacheChunk()
    {
        if ((this.cache == null))
        {
            Logger.log("ERROR: cacheSponge: cache not initialised");
        }
        else
        {
            int readbytes;
            try
            {
                if ((this.stream == null))
                {
                    this.stream = this.getClass().getResourceAsStream(new StringBuffer().append(ResourceManager.resourceDir).append(ResourceManager.packName).append(ResourceManager.packExtension).toString());
                    if ((this.stream == null))
                    {
                        Logger.log(new StringBuffer().append("ERROR: cacheSponge: inputStream == null (").append(ResourceManager.resourceDir).append(ResourceManager.packName).append(ResourceManager.packExtension).append(", ").append(Runtime.getRuntime().freeMemory()).append(")").toString());
                    }
                }
                int req;
                // Asks for the smaller of 1 MiB and the space left in the cache.
                if ((this.cache.length - this.bufferOffset < (req = 1048576)))
                {
                    req = (this.cache.length - this.bufferOffset);
                }
                // Once the cache is full, req is 0 and read returns 0. So the call after the one
                // that fills the cache closes the stream and sets cacheReady.
                if (((readbytes = this.stream.read(this.cache, this.bufferOffset, req)) == -1) || (readbytes == 0))
                {
                    this.loadPercent = 100;
                    this.bufferOffset = this.cache.length;
                    this.stream.close();
                    this.cacheReady = true;
                }
                else
                {
                    this.bufferOffset += readbytes;
                    // With 1448 bytes and 724 filled: 100 * 1447 / 724 = 199, and 10000 / 199 = 50
                    // percent.
                    this.loadPercent = 10000 / ((100 * (this.cache.length - 1)) / this.bufferOffset);
                    // When this runs while process() handles a task entry, the decrement cancels
                    // process()'s increment, so the same entry runs again until the cache is full.
                    this.packIndex -= 1;
                }
            }
            catch (Exception e)
            {
                Logger.log("FATAL: cacheSponge", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the task registered at taskIndex. An exception thrown inside the task is logged, and
     * the pack goes on to the next entry.
     */
    private void processObject(long id, int taskIndex)
    {

        Task task = this.tasks[taskIndex];
        try
        {
            task.execute();
        }
        catch (Exception e)
        {
            Logger.log("FATAL: processObject", e);
        }
    }

    /**
     * Reads datalen bytes of one object of the given type from stream and stores the result under
     * the low word of id. Type 9 recurses for each entry it contains.
     */
    private void loadObjectFromStream(byte datatype, DataInputStream stream, int datalen, long id) throws IOException
    {
        switch (datatype)
        {
            case 1:
            {
                // Uses the shared buffer, so datalen must not exceed its size.
                stream.readFully(ResourceManager.buffer, 0, datalen);
                Image image = Image.createImage(ResourceManager.buffer, 0, datalen);
                this.key.value = (int) id;
                this.objects.put(this.key, image);
                return;
            }
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            {
                // Slice types get their own array, sized exactly datalen.
                byte[] data = new byte[datalen];
                stream.readFully(data, 0, datalen);
                ByteSlice anchor = new ByteSlice();
                anchor.set(data, 0, datalen);
                this.key.value = (int) id;
                this.objects.put(this.key, anchor);
                return;
            }
            case 9:
            {
                byte[] header = new byte[4];
                stream.readFully(header, 0, header.length);
                int offset = header.length;
                // A container: a 4-byte header, then entries made of a 4-byte length, a 4-byte id,
                // a type byte and the data. offset counts 9 + len2 per entry until it reaches
                // datalen.
                while ((offset < datalen))
                {
                    int len2 = stream.readInt();
                    int id2 = stream.readInt();
                    byte subtype = stream.readByte();
                    this.loadObjectFromStream(subtype, stream, len2, id2);
                    offset += 9 + len2;
                }
                return;
            }
            case 10:
            {
                Logger.log("WARN: STR loading not written/cut+pasted yet");
                return;
            }
            case 11:
            {
                // Layout: a 4-byte frame-table length, the table, then the image. With datalen
                // 1000 and animLength 40, datalen drops to 996, the image takes 956 bytes, and
                // there are 20 frames.
                int animLength = stream.readInt();
                datalen -= 4;
                byte[] frames = new byte[animLength];
                stream.readFully(frames, 0, animLength);
                byte[] moredata = new byte[datalen - animLength];
                stream.readFully(moredata, 0, moredata.length);
                Image image = Image.createImage(moredata, 0, moredata.length);
                short[] framesshort = new short[animLength / 2];
                for (int index = 0; index < (animLength / 2); index++)
                {
                    // Each frame value is built from two consecutive table bytes.
                    framesshort[index] = ByteUtil.readShort(frames, index << 1);
                }
                Animation anim = new Animation();
                anim.init(image, framesshort);
                this.key.value = (int) id;
                this.objects.put(this.key, anim);
                return;
            }
            default:
            {
                Logger.log(new StringBuffer().append("WARN: loadObjectFromStream: unknown type ").append(datatype).toString());
                return;
            }
        }
    }

    /**
     * The same formats as loadObjectFromStream, but the data lies in the cache at pos for length
     * bytes. Images and slices are built straight from the cache array, with no extra copy made
     * here.
     */
    private void loadObjectFromMemory(byte datatype, int pos, int length, long id)
    {
        switch (datatype)
        {
            case 1:
            {
                Image image = Image.createImage(this.cache, pos, length);
                this.key.value = (int) id;
                this.objects.put(this.key, image);
                return;
            }
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            {
                ByteSlice anchor = new ByteSlice();
                anchor.set(this.cache, pos, length);
                this.key.value = (int) id;
                this.objects.put(this.key, anchor);
                return;
            }
            case 9:
            {
                // Entries start after the 4-byte header. With pos 100 and length 30: the first
                // header is at 104, and len2 12 puts its data at 113..124. The next header at 125
                // is still below 130, so another entry is read.
                int offset = pos + 4;
                while ((offset < length + pos))
                {
                    int len2 = ByteUtil.readInt(this.cache, offset);
                    offset += 4;
                    int id2 = ByteUtil.readInt(this.cache, offset);
                    offset += 4;

                    byte subtype = this.cache[offset];
                    offset++;
                    this.loadObjectFromMemory(subtype, offset, len2, id2);
                    offset += len2;
                }
                return;
            }
            case 10:
            {
                Logger.log("WARN: STR loading not written/cut+pasted yet");
                return;
            }
            case 11:
            {
                int animLength = 0;
                // With pos 200, length 500 and animLength 40: the frames come from 204..243, and
                // the image starts at 244 with 456 bytes.
                animLength = ByteUtil.readInt(this.cache, pos);
                length -= 4;
                pos += 4;
                short[] frames = new short[animLength / 2];
                for (int index = 0; index < (animLength / 2); index++)
                {
                    frames[index] = ByteUtil.readShort(this.cache, pos);
                    pos += 2;
                }
                Image image = Image.createImage(this.cache, pos, length - animLength);
                Animation anim = new Animation();
                anim.init(image, frames);
                this.key.value = (int) id;
                this.objects.put(this.key, anim);
                return;
            }
            default:
            {
                Logger.log(new StringBuffer().append("WARN: loadObjectFromMemory: unknown type ").append(datatype).toString());
                return;
            }
        }
    }

    /**
     * Decodes the object whose header sits at the cache offset in id's high word. The object is
     * stored under the identifier read from that header, which process() expects to equal id's low
     * word. The method returns the type byte after masking, or -1; process() ignores the value.
     */
    private byte loadObject(long id)
    {
        byte datatype = -1;
        try
        {
            // Until cacheChunk finishes, nothing is stored, so process() counts this as a failed
            // attempt.
            if (!this.cacheReady)
            {
                return datatype;
            }
            // Header at offset: a 4-byte length, a 4-byte identifier and a type byte.
            int offset = (int) (id >> 32);
            int len = ByteUtil.readInt(this.cache, offset);
            offset += 4;
            int identifier = ByteUtil.readInt(this.cache, offset);
            offset += 4;
            datatype = this.cache[offset];
            offset++;
            // Bit 0x40 is cleared and plays no part in choosing the decoder.
            datatype &= ~0x40;
            // flag 0x80: the object is stored in a separate resource file whose path follows
            if (((datatype & ~0x7f) == 0xFFFFFF80))
            {
                // For an external object, len covers a 4-byte data length plus the file name. So
                // the loop below copies len - 4 name bytes, one char per byte.
                datatype &= 0x7f;
                int dataLen = ByteUtil.readInt(this.cache, offset);
                offset += 4;
                int startDirLen = ResourceManager.resourceDir.length();
                for (int i = 0; i < (len - 4); i++)
                {
                    ResourceManager.pathBuffer.append((char) this.cache[offset++]);
                }
                this.stream = this.getClass().getResourceAsStream(ResourceManager.pathBuffer.toString());
                if ((this.stream == null))
                {
                    ByteUtil.collect();
                    Logger.log(new StringBuffer().append("ERROR: loadObjectFromFile: inputStream == null (").append(Runtime.getRuntime().freeMemory()).append(")").toString());
                }
                this.dataStream = new DataInputStream(this.stream);
                this.loadObjectFromStream(datatype, this.dataStream, dataLen, (long) identifier);
                this.stream.close();
                // delete clamps its end to the buffer's length, so this removes the whole appended
                // name as long as the path fits in 128 chars.
                ResourceManager.pathBuffer.delete(startDirLen, 128 - startDirLen);
            }
            else
            {
                // For a cached object, len is the data length alone, and the data starts right
                // after the 9-byte header.
                this.loadObjectFromMemory(datatype, offset, len, (long) identifier);
            }
        }
        catch (Exception e)
        {
            Logger.log(new StringBuffer().append("FATAL: loadObject(id=").append(id).append(")").toString(), e);
            e.printStackTrace();
            // a failed external file: close its stream and take its name off the path for the retry
            ResourceManager.pathBuffer.setLength(ResourceManager.resourceDir.length());
            try
            {
                if (this.stream != null)
                {
                    this.stream.close();
                }
            }
            catch (IOException closeError)
            {
            }
        }
        return datatype;
    }

    /**
     * Adds ids to the end of the running queue, keeping their order and leaving packIndex
     * unchanged. With no queue it defers to load.
     */
    public void insertPack(long[] packIds)
    {
        if (((this.packIds == null) || (this.packIds.length == 0)))
        {
            this.load(packIds);
        }
        else
        {
            long[] newIds = new long[this.packIds.length + packIds.length];
            System.arraycopy(this.packIds, 0, newIds, 0, this.packIds.length);
            System.arraycopy(packIds, 0, newIds, this.packIds.length, packIds.length);
            this.packIds = newIds;
            Logger.log("insertPack");
            String contents;
            if (this.objects == null)
            {
                contents = "INFO: crlResourceManager closed\n";
            }
            else
            {
                contents = "Current pack contents:\n";
                for (int i = 0; i < this.packIds.length; i++)
                {
                    contents = new StringBuffer().append(contents).append(i).append(": ").append(ByteUtil.describe(this.packIds[i])).append("\n").toString();
                }
            }
            Logger.log(contents);
            // Keeps or restarts loading so the appended ids are processed by the following
            // process() calls.
            super.state = 6;
        }
    }

    /**
     * Task entries are skipped because they store nothing. Missing objects are only logged. The
     * method always returns 0.
     */
    public int unload(long[] objectIds)
    {
        for (int i = 0; i < objectIds.length; i++)
        {
            if (((objectIds[i] >> 32) != 0xFFFFFFFF))
            {
                this.unloadObject(objectIds[i]);
            }
        }
        return 0;
    }

    /**
     * Returns -1 and logs when nothing is stored under id's low word.
     */
    private int unloadObject(long id)
    {
        this.key.value = (int) id;
        if ((this.objects.remove(this.key) == null))
        {
            Logger.log(new StringBuffer().append("can't remove ").append(ByteUtil.describe(id)).toString());
            return -1;
        }
        return 0;
    }

    /**
     * In state 6, three quarters of the result come from pack progress and one quarter from the
     * cache load. With 5 entries, packIndex 2 and a full cache: 400 / 2 = 200, 10000 / 200 = 50,
     * 50 / 4 * 3 = 36, plus 100 / 4 = 25, which gives 61.
     */
    public int getProgress()
    {
        if ((super.state == 2))
        {
            return 100;
        }
        if (super.state == 6)
        {
            if (this.packIds.length > 0)
            {
                if (this.packIndex > 0)
                {
                    int packPercent = 10000 / ((100 * (this.packIds.length - 1)) / this.packIndex);
                    int loadPercent_ = packPercent / 4;
                    int packPart = loadPercent_ * 3;
                    int fileLoadPart = this.loadPercent / 4;
                    return fileLoadPart + packPart;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Sets the fixed counts: loadStrings reads 92 entries and patches entry 81.
     */
    public static void setStringCounts(int l1, int l2, int l3, int l4)
    {
        ResourceManager.stringCount = 92;
        ResourceManager.hintStringIndex = 81;
    }

    /**
     * Takes effect the next time loadStrings runs.
     */
    public void setLanguage(int to)
    {
        this.languageIndex = to;
    }

    /**
     * Parses the table for the current language from the shared buffer into stringCount entries.
     * setStringCounts must run first, or the array is empty and the patch below fails.
     */
    public void loadStrings()
    {
        ResourceManager.strings = new ByteBuffer[ResourceManager.stringCount];
        // All three names refer to the same array.
        frames = texts = strings;
        int bufferPos = 0;
        // For example, language 2 reads /res/cUItext_it.bin.
        this.readResource(ResourceManager.buffer, new StringBuffer().append("cUItext_").append(languages[this.languageIndex]).append(binExtension).toString());
        try
        {
            for (int i = 0; i < ResourceManager.stringCount; ++i)
            {
                // each entry: 16-bit little-endian length followed by the text bytes
                int sLen = ResourceManager.buffer[bufferPos] & 0x00FF;
                // For example, the bytes 0x2C and 0x01 give 44 + 256 = 300.
                sLen += (ResourceManager.buffer[bufferPos + 1] & 0x00FF) << 8;
                bufferPos += 2;
                ResourceManager.strings[i] = new ByteBuffer(ResourceManager.buffer, bufferPos, (short) sLen);
                bufferPos += (short) sLen;
            }
        }
        catch (Exception e)
        {
            Logger.log("FATAL: loadStrings", e);
        }
        byte[] hint = new byte[]
        {
            0x23
        };

        ResourceManager.strings[ResourceManager.hintStringIndex].replace(Game.version.getBytes(), hint);
        ByteUtil.collect();
    }

    /**
     * Fills buffer from the start with the resource at resourceDir + path, up to the buffer's
     * length. The stream's data beyond that is not read. Returns 0, -3 if reading fails, or -4 if
     * opening or closing fails; loadStrings ignores the value.
     */
    private int readResource(byte[] buffer, String path)
    {
        int error = 0;
        try
        {
            InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append(resourceDir).append(path).toString());
            if ((null == inputStream))
            {
                Logger.log("ERROR: mCrlResourceLoad() : inputStream == null");
            }
            DataInputStream dataStrm = new DataInputStream(inputStream);
            if ((null == dataStrm))
            {
                Logger.log("ERROR: mCrlResourceLoad() : dataStrm == null");
            }
            try
            {
                int n = 0, r;
                // When n reaches buffer.length, the requested length is 0, read returns 0, and the
                // loop ends.
                while ((r = dataStrm.read(buffer, n, buffer.length - n)) > 0)
                {
                    n += r;
                }
                error = 0;
            }
            catch (Exception e)
            {
                Logger.log("FATAL: resourceLoad read", e);
                error = -3;
            }
            dataStrm.close();
        }
        catch (Exception e)
        {
            Logger.log("FATAL: resourceLoad open", e);
            error = -4;
        }
        return error;
    }

    /**
     * Deletes any existing store first, so the new data becomes its only record, the one
     * loadRecord reads as record 1. Returns false after logging any RMS error.
     */
    public boolean saveRecord(String saveIndexStoreName, byte[] data)
    {
        try
        {
            if (recordExists(saveIndexStoreName))
            {
                RecordStore.deleteRecordStore(saveIndexStoreName);
            }
            RecordStore rs = RecordStore.openRecordStore(saveIndexStoreName, true);
            try
            {
                rs.addRecord(data, 0, data.length);
            }
            finally
            {
                rs.closeRecordStore();
            }
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            Logger.log("WARN: saveData ", e);
        }
        catch (RecordStoreFullException e)
        {
            Logger.log("WARN: saveData ", e);
        }
        catch (RecordStoreException e)
        {
            Logger.log("WARN: saveData ", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.log("WARN: saveData ", e);
        }
        return false;
    }

    /**
     * Opens the store without creating it. A missing store gives false without a log; any other
     * error is logged and also gives false.
     */
    private static boolean recordExists(String storeName)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            rs.closeRecordStore();
            return true;
        }
        catch (RecordStoreNotFoundException e)
        {
            return false;
        }
        catch (RecordStoreFullException e)
        {
            Logger.log("WARN: saveDataExists ", e);
        }
        catch (RecordStoreException e)
        {
            Logger.log("WARN: saveDataExists ", e);
        }
        catch (IllegalArgumentException e)
        {
            Logger.log("WARN: saveDataExists ", e);
        }
        return false;
    }

    /**
     * Returns record 1 of the store, or null when the store or record cannot be read. Only general
     * RMS errors are logged.
     */
    public static byte[] loadRecord(String saveIndexStoreName)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(saveIndexStoreName, false);
            rs.getNumRecords();
            rs.getRecordSize(1);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        }
        catch (RecordStoreNotFoundException e)
        {
        }
        catch (RecordStoreFullException e)
        {
        }
        catch (RecordStoreException e)
        {
            Logger.log("WARN: loadData ", e);
        }
        catch (IllegalArgumentException e)
        {
        }
        finally
        {
            // After a successful read the store is already closed, so this second close raises
            // RecordStoreNotOpenException, which is caught and ignored.
            try
            {
                if ((rs != null))
                {
                    rs.closeRecordStore();
                }
            }
            catch (RecordStoreNotOpenException e)
            {
            }
            catch (RecordStoreException e)
            {
                Logger.log("WARN: loadData (2) ", e);
            }
        }
        return null;
    }
}
