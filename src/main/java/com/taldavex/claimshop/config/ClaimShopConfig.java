/*
 * Declares the server's common config for claim buying, forceloading, nation claims and rent, and
 * registers it with Forge. The static block builds a Common holder and its ForgeConfigSpec from
 * one builder pass, so each public value in COMMON belongs to COMMON_SPEC. register() then hands
 * that spec to the loading mod's context as a COMMON config. Entries sit in three sections,
 * claimshop, nations and rent, each opened by push and closed by pop in the Common constructor.
 */
package com.taldavex.claimshop.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

public class ClaimShopConfig {

    public static final Common COMMON;
    /**
     * Package-private so register() can pass it on; the spec is what Forge uses to read the config
     * file and hold each value to the ranges defined in Common.
     */
    static final ForgeConfigSpec COMMON_SPEC;

    static {
        // configure runs Common::new against this builder, letting the constructor define every
        // entry, then builds the spec from those definitions and returns both as one pair.
        Pair<Common, ForgeConfigSpec> specPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = specPair.getLeft();
        COMMON_SPEC = specPair.getRight();
    }

    public static void register() {
        // ModLoadingContext.get() is the context of the mod currently being loaded, so this call
        // belongs in mod construction.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
    }

    /**
     * Holds one handle per setting; a handle returns its value through get() once the config file
     * is loaded, and the defaults below apply when an entry is absent from the file.
     */
    public static class Common {

        // Claiming
        public final ForgeConfigSpec.LongValue claimPrice;
        public final ForgeConfigSpec.LongValue forceloadPrice;
        public final ForgeConfigSpec.LongValue serverClaimPrice;
        public final ForgeConfigSpec.BooleanValue allowForceload;
        public final ForgeConfigSpec.BooleanValue allowBuyingServerClaims;
        public final ForgeConfigSpec.BooleanValue requireClaimFirst;
        public final ForgeConfigSpec.BooleanValue takeFromBankAccount;

        // Nations Mod integration
        public final ForgeConfigSpec.BooleanValue allowNationClaims;
        public final ForgeConfigSpec.LongValue nationClaimPrice;

        // Rental
        public final ForgeConfigSpec.BooleanValue allowRent;
        public final ForgeConfigSpec.IntValue rentPeriodMinutes;
        public final ForgeConfigSpec.LongValue minRentPrice;
        public final ForgeConfigSpec.LongValue maxRentPrice;
        public final ForgeConfigSpec.IntValue rentTaxPercent;
        public final ForgeConfigSpec.BooleanValue rentRequiresFreeSlot;

        Common(ForgeConfigSpec.Builder builder) {
            // Opens the claimshop section; every define up to the matching pop gets a claimshop.
            // prefix in its config path, e.g. claimshop.claimPrice.
            builder.comment("ClaimShop server configuration").push("claimshop");

            // The lower bound of 1 keeps a claim from being free, while forceloadPrice and
            // serverClaimPrice below allow 0.
            claimPrice = builder
                    .comment("Price per chunk claim in Lightman's coin value units.",
                            "Default 1000 = 1 emerald coin.")
                    .defineInRange("claimPrice", 1000L, 1L, Long.MAX_VALUE);

            forceloadPrice = builder
                    .comment("Extra price to forceload a chunk on top of claiming it.")
                    .defineInRange("forceloadPrice", 500L, 0L, Long.MAX_VALUE);

            serverClaimPrice = builder
                    .comment("Price to buy out a chunk that is currently owned by the SERVER",
                            "(e.g. admin-claimed land, wilderness reservations, or other",
                            "server-owned claims created via OPAC's server claim system).",
                            "Default 5000 = 5 Emeralds. Set higher than claimPrice since this",
                            "lets players take over land the server has specifically claimed.")
                    .defineInRange("serverClaimPrice", 5000L, 0L, Long.MAX_VALUE);

            // Definition order, not field order, sets the order of entries in the file, so
            // allowBuyingServerClaims appears before allowForceload.
            allowBuyingServerClaims = builder
                    .comment("Allow players to buy out chunks that are owned by the server",
                            "(as opposed to unclaimed wilderness or other players' claims).",
                            "Buying a server claim bypasses the normal 'already claimed' check",
                            "and directly transfers ownership to the purchasing player.")
                    .define("allowBuyingServerClaims", true);

            allowForceload = builder
                    .comment("Allow players to purchase forceloading.")
                    .define("allowForceload", true);

            requireClaimFirst = builder
                    .comment("Require the chunk to already be claimed before forceloading.")
                    .define("requireClaimFirst", true);

            takeFromBankAccount = builder
                    .comment("Fall back to bank account if wallet is short.")
                    .define("takeFromBankAccount", true);

            // Closes claimshop; without this pop the nations and rent sections would nest inside
            // it.
            builder.pop();

            // The section is defined whether or not the Nations Mod is present; nothing in this
            // class checks for it.
            builder.comment("Nations Mod integration (only used if Nations Mod is installed)")
                    .push("nations");
            allowNationClaims = builder
                    .comment("Let nation members buy a chunk FOR THEIR NATION from the shop.",
                            "Needs the nation's claim permission and a free nation claim slot.")
                    .define("allowNationClaims", true);
            // Same bounds as claimPrice: at least 1, up to Long.MAX_VALUE.
            nationClaimPrice = builder
                    .comment("Price to claim a chunk for your nation (coin value units).")
                    .defineInRange("nationClaimPrice", 1000L, 1L, Long.MAX_VALUE);
            builder.pop();

            builder.comment("Player-to-player claim renting").push("rent");
            allowRent = builder
                    .comment("Allow players to rent their claims out to other players.")
                    .define("allowRent", true);
            // Bounded from 1 to 365 * 24 * 60 = 525,600 minutes, so one period is at most a year
            // of uptime; this is an int, unlike the long prices.
            rentPeriodMinutes = builder
                    .comment("Length of one rent period in real minutes of SERVER UPTIME",
                            "(counted in game ticks, so it pauses while the server is off).",
                            "The tenant is charged at the start of every period.")
                    .defineInRange("rentPeriodMinutes", 60, 1, 365 * 24 * 60);
            minRentPrice = builder
                    .comment("Minimum rent per period (coin value units).")
                    .defineInRange("minRentPrice", 1L, 1L, Long.MAX_VALUE);
            maxRentPrice = builder
                    .comment("Maximum rent per period (coin value units).")
                    .defineInRange("maxRentPrice", 1_000_000L, 1L, Long.MAX_VALUE);
            // A whole percent from 0 to 100 inclusive; as an int it cannot hold a fraction such as
            // 2.5.
            rentTaxPercent = builder
                    .comment("Percent of each rent payment the server keeps (0 = landlord gets everything).")
                    .defineInRange("rentTaxPercent", 0, 0, 100);
            rentRequiresFreeSlot = builder
                    .comment("Tenant must have a free claim slot to rent a chunk.")
                    .define("rentRequiresFreeSlot", true);
            // Closes the rent section, balancing the last push in this constructor.
            builder.pop();
        }
    }
}
