// Stand-in for Minecraft's RegistryFriendlyByteBuf (stubs/ is not the real game): the same buffer; the
// stand-in has no registries to carry.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
