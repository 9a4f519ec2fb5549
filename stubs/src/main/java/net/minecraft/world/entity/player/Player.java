// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Concrete here, where Minecraft's Player is abstract.
 */
public class Player extends LivingEntity {
    public Player(Level level, UUID uuid, Component name) { super(level, uuid, name); }
}
