/*
 * Stores strings as files in a per-directory disk cache with optional expiry. getInstance keeps
 * one ACache per absolute directory path and process id, and the Context forms place it under the
 * app cache directory with limits of 50,000,000 bytes and Integer.MAX_VALUE files. Writes go
 * through DiskCache, which names each file by the key's hashCode, keeps running size and count
 * totals with last-access times, and evicts the least recently used files when a limit would be
 * exceeded. Timed values carry a header written by ExpiryCodec, and getAsString checks and strips
 * that header, deleting files it finds expired.
 */
package com.lantenix.lexiang.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ACache 
{
    /**
     * Plain HashMap with no locking; keys are the absolute directory path followed by an
     * underscore and the process id.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

    private DiskCache mCache;

    public static ACache getInstance(Context ctx)
    {
        return getInstance(ctx, "ACache");
    }

    public static ACache getInstance(Context ctx, String cacheName)
    {
        File f = new File(ctx.getCacheDir(), cacheName);
        return getInstance(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    public static ACache getInstance(File cacheDir, long max_size, int max_count)
    {
        // A File concatenated with a string gives its path, which for getAbsoluteFile() is the
        // absolute path, so lookup and store use the same key.
        ACache manager = mInstanceMap.get(cacheDir.getAbsoluteFile() + processKey());
        if (manager == null)
        {
            manager = new ACache(cacheDir, max_size, max_count);
            mInstanceMap.put(cacheDir.getAbsolutePath() + processKey(), manager);
        }
        return manager;
    }

    private static String processKey()
    {
        return "_" + android.os.Process.myPid();
    }

    private ACache(File cacheDir, long sizeLimit, int countLimit)
    {

        // The directory is created when missing; if that fails the constructor throws and no
        // instance is stored for the path.
        if (!cacheDir.exists() && !cacheDir.mkdirs())
        {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        mCache = new DiskCache(cacheDir, sizeLimit, countLimit);
    }

    public boolean remove(String key)
    {
        return mCache.remove(key);
    }

    // String类型的缓存
    public String getAsString(String key)
    {
        // touch refreshes the file's modification time and access entry when the file exists; a
        // missing file is returned without being recorded.
        File file = mCache.touch(key);

        if (file.exists())
        {
            BufferedReader in = null;
        
            try
            {
                in = new BufferedReader(new FileReader(file));
                String readString = "";

                String currentLine;
                // Lines are joined without their line breaks, so a value stored with newlines
                // comes back without them.
                while ((currentLine = in.readLine()) != null)
                {
                    readString += currentLine;
                }

                // Values without a valid header are never treated as expired and are returned
                // unchanged.
                if (!ExpiryCodec.isExpiredString(readString))
                {
                    return ExpiryCodec.stripPrefix(readString);
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A read error returns null without deleting the file.
                return null;
            }
            finally
            {
                if(in!=null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // 缓存已过期，删除缓存文件
            this.remove(key);
        }
        
        return null;
    }

    // put不带有效期的字符串
    public void put(String key, String value)
    {
        // The key's old file is untracked first so its size and count leave the totals before
        // recordFile counts the new content.
        File file = mCache.fileFor(key);
        mCache.untrack(file);
        BufferedWriter out = null;
        try
        {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.flush();
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // Runs in finally, so the file is recorded and the limits enforced even when opening
            // or writing failed.
            mCache.recordFile(file);
        }
    }

    // put带有效期的字符串
    public void put(String key, String value, int saveTimeInSeconds)
    {
        // The header is prepended and the result stored as a plain string; with 60 seconds the
        // file holds a 13-digit millisecond time, then -60, a space, then the value.
        put(key, ExpiryCodec.withTimestamp(saveTimeInSeconds, value));
    }
    
    /**
     * Reads and writes the header of timed values: the current time in milliseconds zero-padded to
     * 13 digits, a dash, the lifetime in seconds and one space before the value.
     */
    private static class ExpiryCodec 
    {
        private static int indexOfByte(byte[] data, char c)
        {
            for (int i = 0; i<data.length; i++) 
            {
                if (data[i] == c){
                    return i;
                }
            }
            return -1;
        }

        private static String timestampPrefix(int expireTimeSeconds)
        {
            String now = "" + System.currentTimeMillis();
            // Padding to 13 digits puts the dash at byte 13, the offset hasPrefix checks.
            while (now.length() < 13)
            {
                now = "0" + now;
            }
            return now + "-" + expireTimeSeconds + " ";
        }

        private static boolean isExpired(byte[] data)
        {
            String[] timeAndValue = splitHeader(data);
            if (timeAndValue != null && timeAndValue.length == 2)
            {

                String timeStr = timeAndValue[0];
                // Leading zeros from the padding are removed before parsing.
                while (timeStr.startsWith("0"))
                {
                    timeStr = timeStr.substring(1, timeStr.length());
                }
                long time = Long.valueOf(timeStr);
                long expireMillis = Long.valueOf(timeAndValue[1]);
                // The lifetime is in seconds and scaled by 1000: stored at 1000000000000 with 60,
                // the value counts as expired once the clock passes 1000000060000.
                return System.currentTimeMillis() > time + expireMillis * 1000;
            }
            return false;
        }

 
        /**
         * Copies bytes from..to-1 into a new array of length to-from; a range running past the end
         * leaves the tail as zero bytes.
         */
        private static byte[] copyRange(byte[] original, int from, int to)
        {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        private static String withTimestamp(int expireTimeInSecond, String base64edString)
        {
            return timestampPrefix(expireTimeInSecond) + base64edString;
        }

        /**
         * A header needs more than 15 bytes, a dash at byte 13 and the first space after byte 14,
         * so at least one lifetime digit sits between them.
         */
        private static boolean hasPrefix(byte[] data)
        {
            return (data != null)
                    && (data.length > 15)
                    && data[13] == '-'
                    && indexOfByte(data, ' ') > 14;
        }

        private static boolean isExpiredString(String dataString)
        {
            return isExpired(dataString.getBytes());
        }

        private static String[] splitHeader(byte[] data)
        {
            if (hasPrefix(data))
            {
                // First element is the 13 timestamp bytes, second the digits between the dash and
                // the first space.
                return new String[]{new String(copyRange(data, 0, 13)),
                        new String(copyRange(data, 13 + 1, indexOfByte(data, ' ')))};
            }
            else
            {
                return null;
            }
        }

        private static String stripPrefix(String value)
        {
            if (value == null)
                return null;

            byte[] data = value.getBytes();
            if (hasPrefix(data))
            {
                // Everything after the first space is the value, so spaces inside the value are
                // kept.
                return value.substring(value.indexOf(' ') + 1, value.length());
            }
            else
            {
                return value;
            }
        }

    }
    /**
     * Tracks the files of one cache directory: totalSize and fileCount are running totals adjusted
     * on record, untrack and eviction, and lastAccess maps each tracked file to its last access
     * time for least-recently-used eviction.
     */
    public class DiskCache
    {
        protected File cacheDir;

        private final long maxSize;
        private final int maxFiles;

        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        private final Map<File, Long> lastAccess = Collections.synchronizedMap(new HashMap<File, Long>());

        private DiskCache(File cacheDir, long maxSize, int maxFiles)
        {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxFiles = maxFiles;
            this.totalSize = new AtomicLong();
            this.fileCount = new AtomicInteger();
            // The scan runs on its own thread, so the totals can still be zero right after
            // construction; they are overwritten with the scanned sums when it ends.
            scanExisting();
        }

        private File touch(String key)
        {
            File file = fileFor(key);
            Long currentTime = System.currentTimeMillis();
            if (file.exists())
            {
                file.setLastModified(currentTime);
                lastAccess.put(file, currentTime);
            }

            return file;
        }

        // 在后台线程中统计已有缓存文件的大小和个数
        private void scanExisting()
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    int size = 0;
                    int count = 0;
                    File[] cachedFiles = cacheDir.listFiles();
                    if (cachedFiles != null)
                    {
                        // Every directory entry is counted and tracked with its modification time
                        // as its access time.
                        for (File f : cachedFiles)
                        {
                            size += sizeOf(f);
                            count += 1;
                            lastAccess.put(f, f.lastModified());
                        }
                        totalSize.set(size);
                        fileCount.set(count);
                    }
                }
            }).start();
        }

        private void recordFile(File file)
        {
            // 文件个数超过上限时，移去最久未使用的文件
            int curFileCount = fileCount.get();
            // Evicts one least recently used file per pass until one more file fits the count
            // limit, lowering the count by one each pass.
            while (curFileCount + 1 > maxFiles)
            {
                long freedSize = evictOldest();
                totalSize.addAndGet(-freedSize);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);

            // 总大小超过上限时，移去最久未使用的文件
            long fileSize = sizeOf(file);
            long curCacheSize = totalSize.get();
            // Evicts oldest files until the new file fits under maxSize or none are left tracked.
            while (curCacheSize + fileSize > maxSize && !lastAccess.isEmpty())
            {
                long freedSize = evictOldest();
                curCacheSize = totalSize.addAndGet(-freedSize);
            }
            totalSize.addAndGet(fileSize);

            // The new file gets the current time, making it the most recently used.
            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            lastAccess.put(file, currentTime);
        }

        private long evictOldest()
        {
            if (lastAccess.isEmpty()) return 0;

            Long oldestTime = null;
            File oldest = null;
            Set<Map.Entry<File, Long>> entries = lastAccess.entrySet();
            // Iterating a synchronized map's view must hold the map's lock, so the search for the
            // smallest access time runs under it.
            synchronized (lastAccess)
            {
                for (Map.Entry<File, Long> entry : entries)
                {
                    if (oldest == null)
                    {
                        oldest = entry.getKey();
                        oldestTime = entry.getValue();
                    } else
                    {
                        Long t = entry.getValue();
                        if (t < oldestTime)
                        {
                            oldestTime = t;
                            oldest = entry.getKey();
                        }
                    }
                }
            }

            long fileSize = sizeOf(oldest);
            // The entry is dropped even if delete fails; then nothing is reported as freed.
            lastAccess.remove(oldest);
            if (!oldest.delete())
            {
                return 0;
            }
            return fileSize;
        }

        private long sizeOf(File file)
        {
            return file.length();
        }

        private File fileFor(String key)
        {
            // The file name is the key's hashCode in decimal, so two keys with equal hash codes
            // share one file.
            return new File(cacheDir, key.hashCode() + "");
        }

        private void untrack(File file)
        {
            // Totals change only when the file was tracked, so untracking an unknown file leaves
            // them as they are.
            if (lastAccess.remove(file) != null)
            {
                totalSize.addAndGet(-sizeOf(file));
                fileCount.addAndGet(-1);
            }
        }

        private boolean remove(String key)
        {
            File f = fileFor(key);
            untrack(f);
            // Returns whether a file was deleted, which is false also when no file existed for the
            // key.
            return f.delete();
        }
    }
}
