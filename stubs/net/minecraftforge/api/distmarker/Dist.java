// Stand-in for Forge's Dist. The stand-in host is one integrated client and server.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
