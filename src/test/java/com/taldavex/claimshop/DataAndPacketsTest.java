/*
 * Checks the mod's data code without starting a server: the coin formatting, the protected-chunk
 * and rent saved data through tag save and load, and the packets through encode and decode. Packet
 * round trips share assertRoundTrip. It encodes into a fresh buffer, decodes it, demands that
 * every byte was read, and then compares the two objects with assertSameFields. That comparison
 * uses reflection, so only public instance fields count.
 */
package com.taldavex.claimshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldavex.claimshop.data.ProtectedChunksData;
import com.taldavex.claimshop.data.RentData;
import com.taldavex.claimshop.network.packet.C2SAdminActionPacket;
import com.taldavex.claimshop.network.packet.C2SBuyChunkPacket;
import com.taldavex.claimshop.network.packet.C2SRentActionPacket;
import com.taldavex.claimshop.network.packet.S2COpenAdminScreenPacket;
import com.taldavex.claimshop.network.packet.S2COpenClaimShopPacket;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** formatCoins, the saved data and each packet's wire format. */
class DataAndPacketsTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    /** Every public instance field of the two objects is equal. */
    private static void assertSameFields(Object expected, Object actual) throws IllegalAccessException {
        // getFields returns public fields, inherited ones included. Static ones are skipped so
        // shared constants take no part, and each field is compared with equals.
        for (Field f : expected.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                assertEquals(f.get(expected), f.get(actual), f.getName());
            }
        }
    }

    private static <T> void assertRoundTrip(T packet, BiConsumer<T, FriendlyByteBuf> encode,
                                            Function<FriendlyByteBuf, T> decode) throws IllegalAccessException {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(packet, buf);
        T back = decode.apply(buf);
        // No bytes may be left, so a decode that reads fewer fields than encode wrote fails even
        // when the fields it did read match.
        assertEquals(0, buf.readableBytes());
        assertSameFields(packet, back);
    }

    @Test
    void formatCoinsSplitsIntoDenominations() {
        // The expected strings fix the scale: each coin is worth ten of the one below, from Copper
        // at 1 up to Netherite at 100000, so 12345 gives one count per digit. Counts of one take
        // the singular, empty denominations are left out as in 200001, and zero prints free.
        assertEquals("1 Diamond Coin, 2 Emerald Coins, 3 Gold Coins, 4 Iron Coins, 5 Copper Coins",
                C2SBuyChunkPacket.formatCoins(12345));
        assertEquals("2 Netherite Coins, 1 Copper Coin", C2SBuyChunkPacket.formatCoins(200001));
        assertEquals("free", C2SBuyChunkPacket.formatCoins(0));
    }

    @Test
    void protectedChunksToggleAndListAllSkipsMalformedEntries() {
        ProtectedChunksData data = new ProtectedChunksData();
        // toggleProtected returns whether the chunk ends up protected, and addProtected or
        // removeProtected whether anything changed. The steps are: on, an add that does nothing,
        // off, and a remove that does nothing.
        assertTrue(data.toggleProtected(OVERWORLD, new ChunkPos(-3, 12)));
        assertTrue(data.isProtected(OVERWORLD, -3, 12));
        assertFalse(data.addProtected(OVERWORLD, -3, 12));
        assertFalse(data.toggleProtected(OVERWORLD, new ChunkPos(-3, 12)));
        assertFalse(data.removeProtected(OVERWORLD, -3, 12));

        ListTag list = new ListTag();
        // Keys have the form dimension|x|z. Of the last three, one lacks parts, one has a
        // non-number coordinate and one has a part too many.
        for (String k : List.of("minecraft:the_nether|-3|12", "bad", "minecraft:overworld|x|1", "a|1|2|3")) {
            list.add(StringTag.m_129297_(k));
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("ProtectedChunks", list);
        ProtectedChunksData loaded = ProtectedChunksData.load(tag);
        // count includes all four stored keys while listAll returns only the one that parses, so
        // malformed keys are kept but not listed.
        assertEquals(4, loaded.count());
        assertEquals(List.of(new ProtectedChunksData.Entry("minecraft:the_nether", -3, 12)), loaded.listAll());
        // Passing the m_7176_ result on a fresh tag back into load must give the same listing.
        assertEquals(loaded.listAll(), ProtectedChunksData.load(loaded.m_7176_(new CompoundTag())).listAll());
    }

    @Test
    void rentDataSavesAndLoads() throws IllegalAccessException {
        RentData data = new RentData();
        RentData.Listing l = new RentData.Listing();
        l.landlord = UUID.randomUUID();
        l.landlordName = "alice";
        l.price = 250;
        // RentData.key builds the same string the loaded map is read with below, here
        // minecraft:overworld|1|2.
        data.listings.put(RentData.key(OVERWORLD, 1, 2), l);
        RentData.Rental r = new RentData.Rental();
        r.dim = "minecraft:the_end";
        r.x = -4;
        r.z = 7;
        r.landlord = UUID.randomUUID();
        r.tenant = UUID.randomUUID();
        r.landlordName = "carol";
        r.tenantName = "bob";
        r.price = 90;
        r.periodTicks = 72000;
        r.nextDue = 123456;
        // These fields get values other than their defaults, so the comparison shows that each one
        // was saved.
        r.origSub = 2;
        r.origForceload = true;
        r.noRenew = true;
        data.rentals.put(RentData.key(new ResourceLocation(r.dim), r.x, r.z), r);
        data.addPending(l.landlord, 40);
        // addPending adds to what the UUID already has, so 40 and 2 load back as 42.
        data.addPending(l.landlord, 2);

        RentData back = RentData.load(data.m_7176_(new CompoundTag()));
        assertSameFields(l, back.listings.get("minecraft:overworld|1|2"));
        assertSameFields(r, back.rentals.get("minecraft:the_end|-4|7"));
        assertEquals(42L, back.pending.get(l.landlord));
    }

    @Test
    void packetsSurviveEncodeAndDecode() throws IllegalAccessException {
        // The ints are mostly distinct and the booleans mixed, so most swaps of two fields in
        // encode or decode change a compared value.
        assertRoundTrip(new S2COpenClaimShopPacket(1, 2, 3, 4, 5, 6, 7, -8, true, false, true, false, 9, true, false,
                true, false, 3, 10, 11, 12, "carol", true, 13, 14, "alicia", 15, 16, true),
                S2COpenClaimShopPacket::encode, S2COpenClaimShopPacket::decode);
        assertRoundTrip(new S2COpenAdminScreenPacket("minecraft:the_nether", 5, -6, true,
                        List.of(new ProtectedChunksData.Entry("minecraft:overworld", 1, 2),
                                new ProtectedChunksData.Entry("minecraft:the_end", -3, 4))),
                S2COpenAdminScreenPacket::encode, S2COpenAdminScreenPacket::decode);
        assertRoundTrip(new C2SAdminActionPacket(C2SAdminActionPacket.REMOVE_ENTRY, "minecraft:the_end", -3, 4),
                C2SAdminActionPacket::encode, C2SAdminActionPacket::decode);
        assertRoundTrip(new C2SBuyChunkPacket(C2SBuyChunkPacket.CLAIM_FOR_NATION),
                C2SBuyChunkPacket::encode, C2SBuyChunkPacket::decode);
        // 999_999_999_999 is beyond int range, so the price must travel as a long to come back
        // equal.
        assertRoundTrip(new C2SRentActionPacket(C2SRentActionPacket.LIST, 999_999_999_999L),
                C2SRentActionPacket::encode, C2SRentActionPacket::decode);
    }
}
