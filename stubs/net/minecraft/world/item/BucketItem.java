// Stand-in for Minecraft (net.minecraft): a bucket, empty or holding a fluid block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BucketItem extends Item {
    private final Block content;

    public BucketItem(Block content) { this.content = content; }

    /** The fluid block it pours, or air for an empty bucket. */
    public Block getContent() { return content; }
}
