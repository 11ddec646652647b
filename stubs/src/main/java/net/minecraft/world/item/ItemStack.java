// Stand-in for Minecraft's ItemStack (stubs/ is not the real game): an item id and a count. On the wire an
// optional stack is its count as a VarInt, 0 for empty, then the id.
package net.minecraft.world.item;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            return count <= 0 ? EMPTY : new ItemStack(buf.readUtf(256), count);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.count);
            buf.writeUtf(stack.itemId, 256);
        }
    };

    private final String itemId;
    private final int count;

    public ItemStack(String itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || "minecraft:air".equals(itemId);
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }
}
