/*
 * Client-to-server record holding one protocol number, identified by the stellar_gts:client_hello
 * id; its codec writes and reads that number as a single VarInt.
 */
package dev.frogs.stellargtsclient.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端版本握手数据包
 * 登录时发送客户端协议版本
 */
public record ClientHelloPayload(int protocol) implements CustomPacketPayload {

    /**
     * 数据包类型标识
     */
    public static final Type<ClientHelloPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("stellar_gts", "client_hello")
    );

    /**
     * 流编解码器
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientHelloPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ClientHelloPayload decode(RegistryFriendlyByteBuf buf) {
                    // Reads exactly what encode writes; a protocol of 2 takes one byte, since
                    // VarInts below 128 fit in one byte.
                    return new ClientHelloPayload(buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ClientHelloPayload payload) {
                    buf.writeVarInt(payload.protocol());
                }
            };

    /**
     * Returning the shared TYPE lets the channel check and dispatch find this payload by its id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
