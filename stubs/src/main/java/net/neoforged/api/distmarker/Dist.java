// Stand-in for NeoForge's Dist (stubs/ is not the real loader): which side a class is for.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
