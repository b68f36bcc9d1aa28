/*
 * Checks the money helpers that the purchases and rents rely on. Charges are all or nothing and
 * take the wallet before the bank, and a config switch keeps the bank out. Offline players are
 * charged from the bank alone. Payments go to a bank account if there is one, and otherwise to the
 * wallet of an online player.
 */
package com.taldavex.claimshop;

import static com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat.chargeUuid;
import static com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat.payUuid;
import static com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat.tryChargePlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldavex.claimshop.compat.lc.LightmansCurrencyCompat;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** LightmansCurrencyCompat: the charges and payments every purchase and rent rests on. */
class MoneyRulesTest extends ClaimShopTestBase {

    @Test
    void chargeTakesWalletFirstThenBankAndAllOrNothing() {
        start();
        ServerPlayer alice = join("alice", 300, 1000L);
        // 1301 is one more than 300 + 1000, so nothing is taken. 1000 then empties the 300 wallet
        // and takes 700 from the bank.
        assertFalse(tryChargePlayer(alice, 1301));
        assertEquals(300, wallet(alice));
        assertEquals(1000L, bank(alice));
        assertTrue(tryChargePlayer(alice, 1000));
        assertEquals(0, wallet(alice));
        assertEquals(300L, bank(alice));
        // Refunds go to the wallet, leaving the bank at 300.
        LightmansCurrencyCompat.refundPlayer(alice, 700);
        assertEquals(700, wallet(alice));
        assertEquals(300L, bank(alice));
    }

    @Test
    void bankIsLeftAloneWhenTakeFromBankAccountIsOff() throws Exception {
        config("[claimshop]\ntakeFromBankAccount = false\n");
        start();
        ServerPlayer alice = join("alice", 300, 1000L);
        // With the bank switched off, 500 fails despite 1000 in the bank, and the bank balance
        // reads 0. An offline charge, which could only use the bank, fails too.
        assertFalse(tryChargePlayer(alice, 500));
        assertEquals(300, LightmansCurrencyCompat.getPlayerBalance(alice));
        assertEquals(0, LightmansCurrencyCompat.getBankBalance(alice));
        server.leave(alice);
        assertFalse(chargeUuid(server, alice.m_20148_(), 100));
        assertEquals(1000L, bank(alice));
    }

    @Test
    void chargeUuidTakesFromAnOfflineBankOnly() {
        start();
        ServerPlayer alice = join("alice", 1000, 200L);
        ServerPlayer bob = join("bob", 1000, null);
        ServerPlayer carol = join("carol", 100, 100L);
        server.leave(alice);
        server.leave(bob);
        // alice's offline charge ignores her 1000 wallet: 300 exceeds her 200 bank, and 150 leaves
        // 50. bob, offline without an account, can't be charged. carol is online and pays 100 from
        // the wallet and 50 from the bank.
        assertFalse(chargeUuid(server, alice.m_20148_(), 300));
        assertTrue(chargeUuid(server, alice.m_20148_(), 150));
        assertEquals(50L, bank(alice));
        assertEquals(1000, wallet(alice));
        assertFalse(chargeUuid(server, bob.m_20148_(), 10));
        assertTrue(chargeUuid(server, carol.m_20148_(), 150));
        assertEquals(0, wallet(carol));
        assertEquals(50L, bank(carol));
    }

    @Test
    void payUuidPrefersTheBankThenAnOnlineWallet() {
        start();
        ServerPlayer alice = join("alice", 10, 0L);
        ServerPlayer bob = join("bob", 10, null);
        // alice's empty account still takes the payment. bob has no account, so the payment goes
        // to his wallet while he is online, and fails once he is offline, changing nothing.
        assertTrue(payUuid(server, alice.m_20148_(), 100));
        assertEquals(100L, bank(alice));
        assertEquals(10, wallet(alice));
        assertTrue(payUuid(server, bob.m_20148_(), 100));
        assertEquals(110, wallet(bob));
        server.leave(bob);
        assertFalse(payUuid(server, bob.m_20148_(), 100));
        assertEquals(110, wallet(bob));
    }
}
