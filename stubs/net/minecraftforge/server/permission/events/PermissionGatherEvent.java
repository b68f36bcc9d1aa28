// Stand-in for Forge's PermissionGatherEvent: Nodes collects the nodes the server then knows.
package net.minecraftforge.server.permission.events;

import java.util.Collections;
import java.util.Set;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final Set<PermissionNode<?>> nodes;

        public Nodes(Set<PermissionNode<?>> nodes) {
            this.nodes = nodes;
        }

        /**
         * Adds straight into the server's set with no duplicate check; Forge's event throws on a
         * repeated node name.
         */
        public void addNodes(PermissionNode<?>... toAdd) {
            Collections.addAll(nodes, toAdd);
        }
    }
}
