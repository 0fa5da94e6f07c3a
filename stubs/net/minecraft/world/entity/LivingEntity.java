// Stand-in for Minecraft's LivingEntity: a mob or player, something that can target and be hurt.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
}
