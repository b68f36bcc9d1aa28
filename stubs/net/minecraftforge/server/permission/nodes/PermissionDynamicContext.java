// Stand-in for Forge's PermissionDynamicContext: extra context for a permission query.
package net.minecraftforge.server.permission.nodes;

public class PermissionDynamicContext<T> {
}
