/*
 * Declares the payload types the client sends to or receives from the server. registerPayloads
 * must run during the registration event, before any connection exists. At runtime,
 * client-to-server payloads go out through sendToServerIfSupported, and each incoming
 * MarketPayload either refreshes the open MarketScreen or opens a new one.
 */
package dev.frogs.stellargtsclient.network;

import dev.frogs.stellargtsclient.StellarGtsClient;
import dev.frogs.stellargtsclient.ui.MarketScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 客户端网络处理类
 * 处理与服务器的网络通信
 */
public final class ClientNetwork {

    private ClientNetwork() {
    }

    /**
     * 注册所有网络数据包
     */
    public static void registerPayloads(final RegisterPayloadHandlersEvent event) {
        // The version string is PROTOCOL as text, "2". optional() lets a connection proceed when
        // the server lacks these payloads, which is why sending checks for support first.
        final PayloadRegistrar registrar = event.registrar(String.valueOf(StellarGtsClient.PROTOCOL)).optional();

        // C2S 让客户端"会说话"（server 没装也不崩）
        registrar.playToServer(
                ClientHelloPayload.TYPE,
                ClientHelloPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // 客户端不处理
                }
        );

        // The client only sends this type, so its server-bound handler does nothing here.
        registrar.playToServer(
                MarketActionPayload.TYPE,
                MarketActionPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    // 客户端不处理
                }
        );

        // S2C 刷新已打开的市场界面，否则打开新界面
        registrar.playToClient(
                MarketPayload.TYPE,
                MarketPayload.STREAM_CODEC,
                (payload, ctx) -> {
                    final Minecraft mc = Minecraft.getInstance();
                    final Screen cur = mc.screen;

                    // An open MarketScreen is reused, so it stays on screen while its data
                    // changes; any other screen, or no screen, is replaced.
                    if (cur instanceof MarketScreen ms) {
                        ms.receivePayload(payload);
                    } else {
                        mc.setScreen(new MarketScreen(payload));
                    }
                }
        );
    }

    /**
     * 只在服务端支持时发送（服务器没装也不会crash）
     */
    public static boolean sendToServerIfSupported(CustomPacketPayload payload) {
        final ClientPacketListener listener = Minecraft.getInstance().getConnection();
        // Outside a server session there is no connection, so nothing is sent.
        if (listener == null) {
            return false;
        }
        // Returns false when the connection has not negotiated this payload's type, for example on
        // a server without the matching mod, so nothing is sent.
        if (!listener.hasChannel(payload.type())) {
            return false;
        }
        PacketDistributor.sendToServer(payload);
        return true;
    }
}
