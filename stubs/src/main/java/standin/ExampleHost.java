// The example host (stubs/ is not the real game): does NeoForge's and the player's part and no more. It
// starts the mod as the loader would, logs into a stand-in game server with the stellar_gts channels, lets
// the server send a market snapshot, prints the screen that opens, clicks a listing and its Buy button,
// and prints what the server received.
package standin;

import dev.frogs.stellargtsclient.StellarGtsClient;
import dev.frogs.stellargtsclient.network.ClientHelloPayload;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ExampleHost {
    private ExampleHost() {
    }

    /** The loader's part: the mod bus, the mod's constructor, payload registration, the game-bus subscribers. */
    public static void startMod() {
        IEventBus modBus = IEventBus.create();
        new StellarGtsClient(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        for (Class<?> nested : StellarGtsClient.class.getDeclaredClasses()) {
            if (nested.isAnnotationPresent(EventBusSubscriber.class)) {
                NeoForge.EVENT_BUS.register(nested);
            }
        }
    }

    public static void main(String[] args) {
        startMod();

        // The player's part: join a server that has the market's channels.
        GameServer server = new GameServer(Set.of(ClientHelloPayload.TYPE.id(), MarketActionPayload.TYPE.id(), MarketPayload.TYPE.id()));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setConnection(new ClientPacketListener(server));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());

        server.sendToClient(new MarketPayload("classic", "browse", 0, 1, "", false, List.of(
                new ListingSummary("a1b2c3d4e5f6", "POKEMON", UUID.randomUUID(), "Misty", "Pikachu",
                        "Species=Pikachu | Level=25 | Nature=Jolly | Ability=Static", "", 250.0, 7200, false, ItemStack.EMPTY),
                new ListingSummary("b2c3d4e5f6a1", "ITEM", UUID.randomUUID(), "Brock", "Diamond x4",
                        "Count=4 | Display Name=Diamond | Item ID=minecraft:diamond", "", 40.0, 86400, false, new ItemStack("minecraft:diamond", 4)),
                new ListingSummary("c3d4e5f6a1b2", "ITEM", UUID.randomUUID(), "Player", "Oak Log x16",
                        "Count=16 | Display Name=Oak Log | Item ID=minecraft:oak_log", "", 8.0, 300, true, new ItemStack("minecraft:oak_log", 16))),
                List.of(new SellOptionSummary("POKEMON", 1, "Eevee", "Species=Eevee | Level=12", "", true, "", "", ItemStack.EMPTY),
                        new SellOptionSummary("ITEM", 0, "Iron Sword", "Count=1 | Item ID=minecraft:iron_sword", "", true, "", "",
                                new ItemStack("minecraft:iron_sword", 1))),
                1.0, 10.0, 5.0, 100000.0, 3600, 86400, 604800, true, 10));

        System.out.println("Screen open: " + minecraft.screen.getClass().getSimpleName());
        GuiGraphics frame = render(minecraft);
        System.out.println("Strings drawn:");
        for (GuiGraphics.DrawnText text : frame.strings()) {
            System.out.println("  (" + text.x() + ", " + text.y() + ") " + text.text());
        }

        System.out.println("Clicking the listing \"Diamond x4\", then its Buy button");
        click(minecraft, frame, "Diamond x4");
        click(minecraft, render(minecraft), "Buy");

        System.out.println("The server received:");
        for (Object payload : server.received()) {
            System.out.println("  " + payload);
        }
    }

    private static GuiGraphics render(Minecraft minecraft) {
        GuiGraphics gui = new GuiGraphics();
        minecraft.screen.render(gui, 0, 0, 0.0F);
        return gui;
    }

    /** Clicks where the text was drawn. */
    private static void click(Minecraft minecraft, GuiGraphics frame, String text) {
        GuiGraphics.DrawnText drawn = frame.strings().stream().filter(t -> t.text().equals(text)).findFirst()
                .orElseThrow(() -> new IllegalStateException("\"" + text + "\" is not on the screen"));
        minecraft.screen.mouseClicked(drawn.x() + 2, drawn.y() + 2, 0);
    }
}
