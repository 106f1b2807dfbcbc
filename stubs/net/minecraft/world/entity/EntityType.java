// Stand-in for Minecraft (net.minecraft): a kind of entity: its id, its spawn category and how to make one.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AgeableWaterCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.pig.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("player", MobCategory.MISC, (type, level) -> null);
    public static final EntityType<ItemEntity> ITEM = register("item", MobCategory.MISC, ItemEntity::new);
    public static final EntityType<PrimedTnt> TNT = register("tnt", MobCategory.MISC, PrimedTnt::new);
    /**
     * Types built from anonymous subclasses make entities of only the broad class, so an arrow is
     * a plain Projectile and a zombie or phantom a plain Monster; in Minecraft each of these types
     * makes its own class.
     */
    public static final EntityType<Projectile> ARROW = register("arrow", MobCategory.MISC, (t, l) -> new Projectile(t, l) {});
    public static final EntityType<Pig> PIG = register("pig", MobCategory.CREATURE, Pig::new);
    public static final EntityType<Animal> COW = register("cow", MobCategory.CREATURE, (t, l) -> new Animal(t, l) {});
    public static final EntityType<Camel> CAMEL = register("camel", MobCategory.CREATURE, Camel::new);
    public static final EntityType<AbstractHorse> HORSE = register("horse", MobCategory.CREATURE, (t, l) -> new AbstractHorse(t, l) {});
    public static final EntityType<AmbientCreature> BAT = register("bat", MobCategory.AMBIENT, (t, l) -> new AmbientCreature(t, l) {});
    public static final EntityType<AgeableWaterCreature> SQUID = register("squid", MobCategory.WATER_CREATURE, (t, l) -> new AgeableWaterCreature(t, l) {});
    public static final EntityType<Monster> ZOMBIE = register("zombie", MobCategory.MONSTER, (t, l) -> new Monster(t, l) {});
    public static final EntityType<Monster> PHANTOM = register("phantom", MobCategory.MONSTER, (t, l) -> new Monster(t, l) {});
    public static final EntityType<Creeper> CREEPER = register("creeper", MobCategory.MONSTER, Creeper::new);
    public static final EntityType<AbstractVillager> VILLAGER = register("villager", MobCategory.MISC, (t, l) -> new AbstractVillager(t, l) {});
    public static final EntityType<WanderingTrader> WANDERING_TRADER = register("wandering_trader", MobCategory.CREATURE, WanderingTrader::new);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", MobCategory.MISC, ArmorStand::new);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", MobCategory.MISC, ItemFrame::new);
    public static final EntityType<Painting> PAINTING = register("painting", MobCategory.MISC, Painting::new);
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = register("leash_knot", MobCategory.MISC, LeashFenceKnotEntity::new);
    /**
     * One boat type under the oak boat id stands in here; Minecraft registers a separate boat type
     * for each kind of wood.
     */
    public static final EntityType<AbstractBoat> BOAT = register("oak_boat", MobCategory.MISC, (t, l) -> new AbstractBoat(t, l) {});
    public static final EntityType<AbstractMinecart> MINECART = register("minecart", MobCategory.MISC, (t, l) -> new AbstractMinecart(t, l) {});

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, MobCategory category,
                                                            BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(Identifier.fromNamespaceAndPath("minecraft", id), new EntityType<>(factory, category));
    }

    public MobCategory getCategory() { return category; }

    public T create(Level level) { return factory.apply(this, level); }
}
