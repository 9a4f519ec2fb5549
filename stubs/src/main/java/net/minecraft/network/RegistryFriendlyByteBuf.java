// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer payload codecs read and write.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}
    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
