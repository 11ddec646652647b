// Stand-in for NeoForge's IPayloadContext (stubs/ is not the real loader): the context a handler gets; the
// mod reads nothing from it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
