/*
 * Entry point of the client mod. The constructor hooks ClientNetwork.registerPayloads onto the mod
 * event bus, so payload types exist before any connection. When the player logs in to a server,
 * the client-side Events subscriber sends a ClientHelloPayload carrying PROTOCOL. PROTOCOL is also
 * used as the version string of the payload registrar.
 */
package dev.frogs.stellargtsclient;

import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import dev.frogs.stellargtsclient.network.ClientNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * StellarGTS Client
 *
 * GTS客户端UI模组
 */
@Mod(StellarGtsClient.MODID)
public final class StellarGtsClient {

    /**
     * 模组ID - stellar_gts_client
     */
    public static final String MODID = "stellar_gts_client";

    /**
     * 通讯协议版本
     */
    public static final int PROTOCOL = 2;

    /**
     * 模组构造函数
     */
    public StellarGtsClient(final IEventBus modEventBus) {
        // 只注册网络事件监听器
        modEventBus.addListener(ClientNetwork::registerPayloads);
    }

    /**
     * 客户端事件订阅器
     */
    @EventBusSubscriber(modid = MODID, value = Dist.CLIENT)
    public static final class Events {

        /**
         * Only the static handlers are used, so this holder is never instantiated.
         */
        private Events() {
        }

        /**
         * 玩家登录时发送客户端版本
         */
        @SubscribeEvent
        public static void loggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // 给服务器发一个 hello（有服务器端就能握手；没服务器端也不影响）
            ClientNetwork.sendToServerIfSupported(new ClientHelloPayload(PROTOCOL));
        }
    }
}
