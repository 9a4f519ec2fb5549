// Stand-in for Minecraft's LivingEntity: a plain living entity the host can place in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public LivingEntity(Level level, UUID uuid, Component name) { super(level, uuid, name); }
}
