/*
 * Declares six boolean permission nodes under the mod id and hands them to Forge when nodes are
 * gathered. Five default handlers return true for everyone. The admin default is false when no
 * player object is given, and otherwise is the result of m_20310_(2). Each check helper asks
 * PermissionAPI for one node's value, so a permission handler can replace these defaults.
 */
package com.taldavex.claimshop;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

/**
 * Permission nodes registered with the Forge permission API.
 *
 * {@code claimshop.admin} defaults to true for players with OP level 2 or higher.
 * The others default to true for everyone.
 */
public class ClaimShopPermissions {

    public static final PermissionNode<Boolean> USE_SHOP = new PermissionNode<>(ClaimShopMod.MODID,
            "use", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> true);

    public static final PermissionNode<Boolean> CLAIM = new PermissionNode<>(ClaimShopMod.MODID,
            "claim", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> true);

    public static final PermissionNode<Boolean> CLAIM_SERVER = new PermissionNode<>(ClaimShopMod.MODID,
            "claimserver", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> true);

    public static final PermissionNode<Boolean> RENT = new PermissionNode<>(ClaimShopMod.MODID,
            "rent", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> true);
    public static final PermissionNode<Boolean> RENT_LIST = new PermissionNode<>(ClaimShopMod.MODID,
            "rent.list", PermissionTypes.BOOLEAN, (player, playerUUID, context) -> true);

    /**
     * The player argument can be null, for example when only a UUID is checked. The null test
     * makes that case false instead of calling m_20310_ on null.
     */
    public static final PermissionNode<Boolean> ADMIN = new PermissionNode<>(ClaimShopMod.MODID,
            "admin", PermissionTypes.BOOLEAN, (player, playerUUID, context) ->
            player != null && player.m_20310_(2));

    /**
     * All six nodes declared above are passed here, including the two rent nodes used by canRent
     * and canRentOut.
     */
    public static void register(PermissionGatherEvent.Nodes event) {
        event.addNodes(USE_SHOP, CLAIM, CLAIM_SERVER, ADMIN, RENT, RENT_LIST);
    }

    public static boolean canUseShop(ServerPlayer player) {
        // The result is unboxed. A handler returning null would make this throw
        // NullPointerException.
        return PermissionAPI.getPermission(player, USE_SHOP);
    }

    public static boolean canClaim(ServerPlayer player) {
        // Like canUseShop, this unboxes the node's Boolean value.
        return PermissionAPI.getPermission(player, CLAIM);
    }

    public static boolean canClaimServer(ServerPlayer player) {
        return PermissionAPI.getPermission(player, CLAIM_SERVER);
    }

    /**
     * Callers get the ADMIN node's value, which a permission handler may set independently of the
     * default rule above.
     */
    public static boolean canUseAdmin(ServerPlayer player) {
        return PermissionAPI.getPermission(player, ADMIN);
    }

    /**
     * Gates taking a listed chunk as a tenant. Listing a chunk is checked separately by
     * canRentOut.
     */
    public static boolean canRent(ServerPlayer player) {
        return PermissionAPI.getPermission(player, RENT);
    }

    /**
     * The "rent.list" node gates listing your own claim for rent, as used by RentManager.list.
     */
    public static boolean canRentOut(ServerPlayer player) {
        return PermissionAPI.getPermission(player, RENT_LIST);
    }
}
