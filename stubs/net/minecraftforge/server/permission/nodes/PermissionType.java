// Stand-in for Forge's PermissionType.
package net.minecraftforge.server.permission.nodes;

public class PermissionType<T> {
}
