// Stand-in for Minecraft (net.minecraft): a player: abilities, an inventory and a reach.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);

    protected Player(EntityType<?> type, Level level) { super(type, level); }

    public Abilities getAbilities() { return abilities; }

    /** Sends the abilities to the client; nothing to send here. */
    public void onUpdateAbilities() {}

    public Inventory getInventory() { return inventory; }

    public double blockInteractionRange() { return 4.5; }

    @Override protected float getEyeHeight() { return 1.62f; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : ItemStack.EMPTY;
    }
}
