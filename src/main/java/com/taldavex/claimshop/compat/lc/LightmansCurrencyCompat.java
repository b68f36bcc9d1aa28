package com.taldavex.claimshop.compat.lc;

import com.taldavex.claimshop.ClaimShopMod;
import com.taldavex.claimshop.config.ClaimShopConfig;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.coins.CoinPlayerMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/**
 * Handles all deduction logic via the Lightmans Currency money API.
 *
 * The player's "wallet" is a {@link CoinPlayerMoneyHandler}; values are tracked
 * as {@link MoneyValue}.
 *
 * If {@link ClaimShopConfig.COMMON#takeFromBankAccount} is enabled, the wallet is
 * charged first and the player's LC bank account covers any remainder not
 * covered by the wallet balance.
 */
public class LightmansCurrencyCompat {

    /** Returns true if Lightman's Currency is loaded. */
    public static boolean isAvailable() {
        return ModList.get().isLoaded("lightmanscurrency");
    }

    // ---- helpers -------------------------------------------------------------

    private static CoinPlayerMoneyHandler walletHandler(ServerPlayer player) {
        return new CoinPlayerMoneyHandler(player, false);
    }

    /**
     * Resolve the player's LC bank account. Returns {@code null} if the player
     * has no bank account or the lookup fails.
     */
    private static IBankAccount bankAccount(ServerPlayer player) {
        try {
            BankReference ref = PlayerBankReference.of(player);
            return ref == null ? null : ref.get();
        } catch (Exception e) {
            ClaimShopMod.LOGGER.warn("[ClaimShop] Could not resolve bank account for {}: {}",
                    player.m_7755_().getString(), e.getMessage());
            return null;
        }
    }

    /** Sum all values in a {@link MoneyView} as a single core-value long. */
    private static long sumCoreValue(MoneyView view) {
        long total = 0;
        // Values on every chain are added into one core-value total; null and empty entries are
        // skipped and an empty view gives 0.
        for (MoneyValue v : view.allValues()) {
            if (v != null && !v.isEmpty()) total += v.getCoreValue();
        }
        return total;
    }

    /**
     * Find the chain ID of the first non-empty {@link CoinValue} in a view, or
     * {@code "main"} if there is none. Used to construct amounts on the same
     * chain as the available coins.
     */
    private static String pickChain(MoneyView view) {
        for (MoneyValue v : view.allValues()) {
            // Only non-empty CoinValue entries are considered, so amounts are built on the chain
            // the holder already uses.
            if (v instanceof CoinValue cv && !v.isEmpty()) return cv.getChain();
        }
        return "main";
    }

    // ---- charge --------------------------------------------------------------

    /**
     * Extract {@code amount} from the player, taking from the wallet first and
     * from the bank account for the rest when
     * {@link ClaimShopConfig.COMMON#takeFromBankAccount} is enabled.
     *
     * Atomic semantics: only commits any extraction if the FULL amount can be
     * simulated as available across (wallet + bank). Returns false and leaves
     * everything untouched if funds are insufficient.
     */
    public static boolean tryChargePlayer(ServerPlayer player, long amount) {
        try {
            // A zero or negative amount succeeds without reading or touching any balance.
            if (amount <= 0) return true;

            final CoinPlayerMoneyHandler wallet = walletHandler(player);
            final long walletBalance = sumCoreValue(wallet.getStoredMoney());

            final boolean bankEnabled = ClaimShopConfig.COMMON.takeFromBankAccount.get();
            // When bank use is off or no account resolves, bankBalance is 0, so fromBank can only
            // be above 0 when bank is non-null.
            final IBankAccount bank = bankEnabled ? bankAccount(player) : null;
            final long bankBalance = bank != null ? sumCoreValue(bank.getStoredMoney()) : 0;

            final long totalAvailable = walletBalance + bankBalance;
            if (totalAvailable < amount) return false;

            // Decide how much from each source. Wallet pays first, bank covers the rest.
            final long fromWallet = Math.min(walletBalance, amount);
            final long fromBank = amount - fromWallet;

            // Phase 1 — simulate both extractions. If either fails, abort
            // BEFORE any real extraction occurs.
            if (fromBank > 0) {
                String chain = pickChain(bank.getStoredMoney());
                MoneyValue toTake = CoinValue.fromNumber(chain, fromBank);
                MoneyValue remainder = bank.extractMoney(toTake, true);
                if (remainder != null && !remainder.isEmpty()) return false;
            }
            if (fromWallet > 0) {
                String chain = pickChain(wallet.getStoredMoney());
                MoneyValue toTake = CoinValue.fromNumber(chain, fromWallet);
                MoneyValue remainder = wallet.extractMoney(toTake, true);
                if (remainder != null && !remainder.isEmpty()) return false;
            }

            // Phase 2 — commit. If a commit still fails after a successful
            // simulation, log it and return false.
            if (fromWallet > 0) {
                // The chain is picked again from the current contents rather than reused from the
                // simulation.
                String chain = pickChain(wallet.getStoredMoney());
                MoneyValue toTake = CoinValue.fromNumber(chain, fromWallet);
                MoneyValue remainder = wallet.extractMoney(toTake, false);
                if (remainder != null && !remainder.isEmpty()) {
                    ClaimShopMod.LOGGER.error(
                        "[ClaimShop] Wallet extraction failed after successful simulation for {} (amount={}).",
                        player.m_7755_().getString(), fromWallet);
                    return false;
                }
            }
            if (fromBank > 0) {
                String chain = pickChain(bank.getStoredMoney());
                MoneyValue toTake = CoinValue.fromNumber(chain, fromBank);
                MoneyValue remainder = bank.extractMoney(toTake, false);
                if (remainder != null && !remainder.isEmpty()) {
                    // Bank commit failed but wallet was already committed —
                    // re-insert the wallet amount so we don't lose money.
                    if (fromWallet > 0) {
                        String wChain = pickChain(wallet.getStoredMoney());
                        // The wallet refund is inserted without checking what is left over.
                        wallet.insertMoney(CoinValue.fromNumber(wChain, fromWallet), false);
                    }
                    ClaimShopMod.LOGGER.error(
                        "[ClaimShop] Bank extraction failed after successful simulation for {} (amount={}). Wallet portion refunded.",
                        player.m_7755_().getString(), fromBank);
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] tryChargePlayer error: {}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Re-insert {@code amount} into the player's wallet, also when the charge
     * was taken from the bank account.
     */
    public static void refundPlayer(ServerPlayer player, long amount) {
        try {
            // A refund always goes to the wallet, even for money that came from the bank.
            if (amount <= 0) return;
            CoinPlayerMoneyHandler wallet = walletHandler(player);
            String chain = pickChain(wallet.getStoredMoney());
            MoneyValue value = CoinValue.fromNumber(chain, amount);
            wallet.insertMoney(value, false);
        } catch (Exception e) {
            // A failed refund is only logged; the caller is not told.
            ClaimShopMod.LOGGER.error("[ClaimShop] Refund failed for {}: {}",
                player.m_7755_().getString(), e.getMessage());
        }
    }

    /**
     * Current spendable balance (wallet, plus bank when bank account usage is
     * enabled). Returns -1 on error.
     */
    public static long getPlayerBalance(ServerPlayer player) {
        try {
            long total = sumCoreValue(walletHandler(player).getStoredMoney());
            if (ClaimShopConfig.COMMON.takeFromBankAccount.get()) {
                IBankAccount bank = bankAccount(player);
                if (bank != null) total += sumCoreValue(bank.getStoredMoney());
            }
            return total;
        } catch (Exception e) {
            ClaimShopMod.LOGGER.warn("[ClaimShop] Could not read balance: {}", e.getMessage());
            // -1 marks a failed read, as distinct from a real balance of 0.
            return -1;
        }
    }

    public static long getBankBalance(ServerPlayer player) {
        try {
            // With bank use off, this reports 0 even when an account exists.
            if (!ClaimShopConfig.COMMON.takeFromBankAccount.get()) return 0L;
            IBankAccount bank = bankAccount(player);
            return bank == null ? 0 : sumCoreValue(bank.getStoredMoney());
        } catch (Exception e) {
            ClaimShopMod.LOGGER.warn("[ClaimShop] Could not read bank balance: {}", e.getMessage());
            return -1;
        }
    }

    public static long getWalletBalance(ServerPlayer player) {
        try {
            // The wallet is read whatever the bank setting is.
            return sumCoreValue(walletHandler(player).getStoredMoney());
        } catch (Exception e) {
            ClaimShopMod.LOGGER.warn("[ClaimShop] Could not read wallet balance: {}", e.getMessage());
            return -1;
        }
    }

    // ---- money by UUID (works for offline players) ---------------------------

    private static IBankAccount bankAccount(UUID id) {
        try {
            BankReference ref = PlayerBankReference.of(id);
            return ref == null ? null : ref.get();
        } catch (Exception e) { return null; }
    }

    /**
     * Charge a player who may be offline. Online player → the atomic
     * wallet+bank charge; otherwise the bank account directly, only when bank
     * account usage is enabled. Returns false if the funds can't be gathered.
     */
    public static boolean chargeUuid(MinecraftServer server, UUID id, long amount) {
        if (amount <= 0) return true;
        ServerPlayer online = server.m_6846_().m_11259_(id);
        // An online player is charged through the wallet-first path, with the same atomic checks.
        if (online != null) return tryChargePlayer(online, amount);
        try {
            // An offline wallet cannot be reached, so an offline charge needs bank use to be
            // enabled.
            if (!ClaimShopConfig.COMMON.takeFromBankAccount.get()) return false; // no wallet reach
            IBankAccount bank = bankAccount(id);
            if (bank == null) return false;
            MoneyValue cost = CoinValue.fromNumber(pickChain(bank.getStoredMoney()), amount);
            // The charge is simulated first, so an account that cannot cover the full amount is
            // never partly debited.
            MoneyValue sim = bank.extractMoney(cost, true);
            if (sim != null && !sim.isEmpty()) return false; // insufficient
            MoneyValue real = bank.extractMoney(cost, false);
            return real == null || real.isEmpty();
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] chargeUuid error: {}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Pay an owner who may be offline: prefer their bank account, fall back to
     * their wallet if online. Returns false when neither can accept it.
     */
    public static boolean payUuid(MinecraftServer server, UUID id, long amount) {
        if (amount <= 0) return true;
        try {
            // A payout goes to the bank account first whether or not the owner is online, and
            // takeFromBankAccount is not consulted.
            IBankAccount bank = bankAccount(id);
            if (bank != null) {
                MoneyValue v = CoinValue.fromNumber(pickChain(bank.getStoredMoney()), amount);
                MoneyValue leftover = bank.insertMoney(v, false);
                if (leftover == null || leftover.isEmpty()) return true;
            }
            // The wallet fallback needs the owner online; an offline owner without an account that
            // accepts the money is not paid.
            ServerPlayer online = server.m_6846_().m_11259_(id);
            if (online == null) return false;
            CoinPlayerMoneyHandler w = walletHandler(online);
            MoneyValue v = CoinValue.fromNumber(pickChain(w.getStoredMoney()), amount);
            MoneyValue leftover = w.insertMoney(v, false);
            return leftover == null || leftover.isEmpty();
        } catch (Exception e) {
            ClaimShopMod.LOGGER.error("[ClaimShop] payUuid error: {}", e.getMessage(), e);
            return false;
        }
    }
}
