// Stand-in for NeoForge's Event (stubs/ is not the real loader): the base of every event posted on a bus.
package net.neoforged.bus.api;

public abstract class Event {
}
