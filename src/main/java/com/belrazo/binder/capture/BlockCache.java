package com.belrazo.binder.capture;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of tile entries keyed by cacheIndex as a string, holding at most 800 entries.
 */
public class BlockCache {
    private HashMap<String, DesktopTypes.BlockCacheEntry> cache = new HashMap<String, DesktopTypes.BlockCacheEntry>();
    private int count = 0;

    public void put(DesktopTypes.BlockCacheEntry entry) {
        String key = String.valueOf(entry.cacheIndex);
        DesktopTypes.BlockCacheEntry containEntry = cache.get(key);
        // An existing key is just replaced; count is not raised.
        if (containEntry != null) {
            cache.remove(key);
            cache.put(key, entry);
        } else {
            // At capacity the entry with the smallest lastUsed is evicted before the new one is
            // added.
            if (count >= 800) {
                DesktopTypes.BlockCacheEntry oldestEntry = null;
                Iterator iter = cache.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iter.next();
                    DesktopTypes.BlockCacheEntry value = (DesktopTypes.BlockCacheEntry) mapEntry.getValue();
                    if ((oldestEntry == null) || (value.lastUsed < oldestEntry.lastUsed)) {
                        oldestEntry = value;
                    }
                }
                if (oldestEntry != null) {
                    String removeKey = String.valueOf(oldestEntry.cacheIndex);
                    cache.remove(removeKey);
                }
                cache.put(key, entry);
            } else {
                count += 1;
                cache.put(key, entry);
            }
        }
    }

    /**
     * blockSize is not used; a hit marks the entry as recently used.
     */
    public DesktopTypes.BlockCacheEntry getBlock(int cacheIndex, int blockSize) {
        String key = String.valueOf(cacheIndex);
        DesktopTypes.BlockCacheEntry containEntry = cache.get(key);
        if (containEntry == null) {
            return null;
        }
        containEntry.touch();
        return containEntry;
    }

    public void touchBlock(int cacheIndex) {
        String key = String.valueOf(cacheIndex);
        DesktopTypes.BlockCacheEntry containEntry = cache.get(key);
        if (containEntry != null) {
            containEntry.touch();
        }
    }

    /**
     * Copies the dirty rect into tempCacheData as bytes and into dirtyData as ints, then returns
     * an MD5 of the buffer.
     */
    public byte[] digestRegion(MonitorData screen, Rect dirtyRect, byte[] tempCacheData, int[] dirtyData) {
        int monitorWidth = screen.screenInfo.rect.width();
        int monitorHeight = screen.screenInfo.rect.height();
        // Only the left and bottom edges are checked; other out-of-range rects are left to the
        // caller.
        if (dirtyRect.left >= monitorWidth || dirtyRect.bottom > monitorHeight) {
            return null;
        }

        monitorWidth = screen.screenInfo.rect.width();
        int dirtyWidth = dirtyRect.width();
        int[] screenPixels = screen.getPixels();
        byte[] digest_result = null;
        ByteBuffer dirtyBuffer = ByteBuffer.wrap(tempCacheData);
        for (int y = dirtyRect.top; y < dirtyRect.bottom; y++) {
            int srcOff = dirtyRect.left + y * monitorWidth;
            // Byte offset of the row in the packed buffer; shifting it right by 2 gives the int
            // offset for dirtyData.
            int desOff = (y - dirtyRect.top) * dirtyWidth * 4;
            int len = dirtyWidth;
            // ByteBuffer is big-endian, so each ARGB int is written as A, R, G, B bytes.
            ByteBuffer.wrap(tempCacheData, desOff, len * 4).asIntBuffer().put(screenPixels, srcOff, len);
            System.arraycopy(screenPixels, srcOff, dirtyData, desOff >> 2, len); //for tile data
        }

        try {
            // The whole tempCacheData is hashed, not just the dirty bytes, so a buffer larger than
            // the rect adds stale tail bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(tempCacheData);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer);
            digest_result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest_result = null;
        }
        return digest_result;
    }

    /**
     * rawData holds a digest; a match is touched and returned, otherwise the oldest slot is noted
     * for reuse.
     */
    public DesktopTypes.BlockCacheEntry findByDigest(byte[] digest) {
        DesktopTypes.BlockCacheEntry result;
        DesktopTypes.BlockCacheEntry tempEntry, oldestEntry;
        result = oldestEntry = null;
        Iterator iter = cache.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            tempEntry = (DesktopTypes.BlockCacheEntry) mapEntry.getValue();
            if (tempEntry != null && tempEntry.rawData != null && Arrays.equals(tempEntry.rawData, digest)) {
                result = tempEntry;
                result.touch();
                break;
            }
            if ((oldestEntry == null) || ((tempEntry != null) && (tempEntry.lastUsed < oldestEntry.lastUsed))) {
                oldestEntry = tempEntry;
            }
        }
        if (result == null) {
            if (cache.size() < 800) {
                // Below capacity a new index size + 1 is used, so indexes start at 1.
                result = getOrCreate(cache.size() + 1);
            } else {
                result = oldestEntry;
            }
            if (result != null) {
                // A reused or new slot is cleared and tagged with the digest, so the caller has to
                // fill its data.
                result.clear();
                result.touch();
                result.rawData = digest;
            }
        }
        return result;
    }

    /**
     * Creates the entry through put, so the capacity and eviction rules still apply.
     */
    DesktopTypes.BlockCacheEntry getOrCreate(int cacheIndex) {
        DesktopTypes.BlockCacheEntry entry = cache.get(String.valueOf(cacheIndex));
        if (entry == null) {
            entry = new DesktopTypes.BlockCacheEntry();
            entry.cacheIndex = cacheIndex;
            put(entry);
        }
        return entry;
    }
}
