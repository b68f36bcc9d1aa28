// Stand-in for Forge's PermissionAPI with its default handler: a node answers from its default
// resolver; a node that was not gathered throws, as in Forge.
package net.minecraftforge.server.permission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionAPI {
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!player.m_20194_().permissionNodes.contains(node)) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " was not registered");
        }
        return node.getDefaultResolver().resolve(player, player.m_20148_(), context);
    }
}
