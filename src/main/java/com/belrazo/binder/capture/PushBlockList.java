package com.belrazo.binder.capture;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * List of block slots indexed by blockIndex; the list only grows when asked for an index past its
 * end.
 */
public class PushBlockList {
    private List<Object> blocks = new ArrayList<Object>();

    public void clear() {
        blocks.clear();
    }

    public DesktopTypes.BlockInfo getBlock(int index) {
        if (index >= blocks.size()) {
            // Fills every missing slot up to index, each tagged with its own position in the list.
            for (int i = blocks.size(); i < index + 1; i++) {
                DesktopTypes.BlockInfo newBlock = new DesktopTypes.BlockInfo();
                newBlock.blockIndex = i;
                blocks.add(newBlock);
            }
            return (DesktopTypes.BlockInfo) blocks.get(index);
        }

        return (DesktopTypes.BlockInfo) blocks.get(index);
    }

    public int size() {
        return blocks.size();
    }

    public void updateBlock(DesktopTypes.BlockInfo block) {
        DesktopTypes.BlockInfo localBlock = getBlock(block.blockIndex);
        // A block replaces the stored one only if its pduId is newer; an older or equal pduId is
        // ignored.
        if (localBlock.pduId < block.pduId) {
            blocks.set(block.blockIndex, block);
            localBlock = getBlock(block.blockIndex);
            // The lookup returns the block just stored, so this check reads the new block's own
            // fields.
            if ((localBlock.cacheIndex == 0) && (localBlock.pduId == 0)) {
                localBlock.cacheIndex = block.cacheIndex;
            }
        }
        if ((block.cacheIndex == 0) && (block.flags == 0)) {
            Log.d("", "AttendeePushBlock ");
        }
    }

    public void reset() {
        blocks.clear();
    }

    /**
     * Only the first block at pos is compared; a flag mismatch there returns false without
     * scanning further.
     */
    public boolean containsBlock(int pos, int flags) {
        for (int index = 0; index < blocks.size(); index++) {
            DesktopTypes.BlockInfo localBlock = (DesktopTypes.BlockInfo) blocks.get(index);
            if (localBlock != null && localBlock.pos == pos) {
                if (localBlock.flags == flags)
                    return true;
                break;
            }
        }
        return false;
    }

    /**
     * Reuses the first slot at pos, otherwise appends a new slot; either way rect is copied.
     */
    public DesktopTypes.BlockInfo obtainBlock(int type, int pduId, int pos, Rect rect, int cacheIndex, int flags) {
        DesktopTypes.BlockInfo localBlock;
        for (int index = 0; index < blocks.size(); index++) {
            localBlock = (DesktopTypes.BlockInfo) blocks.get(index);
            if (localBlock != null && localBlock.pos == pos) {
                localBlock.pduId = pduId;
                localBlock.cacheIndex = cacheIndex;
                localBlock.flags = flags;
                localBlock.type = type;
                localBlock.rect = new Rect(rect);
                return localBlock;
            }
        }

        // Asking for index size() always appends exactly one new slot.
        localBlock = getBlock(blocks.size());
        if (localBlock != null) {
            localBlock.pos = pos;
            localBlock.pduId = pduId;
            localBlock.cacheIndex = cacheIndex;
            localBlock.flags = flags;
            localBlock.type = type;
            localBlock.rect = new Rect(rect);
        }
        return localBlock;
    }
}
