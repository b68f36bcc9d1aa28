// Stand-in for Lightman's Currency's money storage: each player's wallet and, where the player has
// one, bank account, holding coin value on chain "main", saved with the world.
package io.github.lightman314.lightmanscurrency.api.money;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class MoneyData extends SavedData {
    public static final String CHAIN = "main";
    private final Map<UUID, Long> wallets = new HashMap<>();
    private final Map<UUID, Long> banks = new HashMap<>();

    public static MoneyData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(MoneyData::load, MoneyData::new, "lightmanscurrency_money");
    }

    /** Sets a player's wallet, and opens or sets the bank account; a null bank leaves the player none. */
    public void set(UUID id, long wallet, Long bank) {
        wallets.put(id, wallet);
        if (bank != null) {
            banks.put(id, bank);
        } else {
            banks.remove(id);
        }
        m_77762_();
    }

    public long wallet(UUID id) {
        return wallets.getOrDefault(id, 0L);
    }

    /** The bank balance, or null where the player has no account. */
    public Long bank(UUID id) {
        return banks.get(id);
    }

    /** The bank account of a player, or null where the player has none. */
    public IBankAccount bankOf(UUID id) {
        return banks.containsKey(id) ? new Bank(this, id) : null;
    }

    public static MoneyData load(CompoundTag tag) {
        MoneyData data = new MoneyData();
        ListTag list = tag.m_128437_("Players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            data.wallets.put(c.m_128342_("Id"), c.m_128454_("Wallet"));
            if (c.m_128471_("HasBank")) {
                data.banks.put(c.m_128342_("Id"), c.m_128454_("Bank"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        Set<UUID> ids = new HashSet<>(wallets.keySet());
        ids.addAll(banks.keySet());
        ListTag list = new ListTag();
        for (UUID id : ids) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Id", id);
            c.m_128356_("Wallet", wallet(id));
            c.m_128379_("HasBank", banks.containsKey(id));
            c.m_128356_("Bank", banks.getOrDefault(id, 0L));
            list.add(c);
        }
        tag.m_128365_("Players", list);
        return tag;
    }

    /** One player's wallet or bank account: takes and gives coin value on chain "main" only. */
    public static class Holder {
        private final MoneyData data;
        private final Map<UUID, Long> balances;
        private final UUID id;

        protected Holder(MoneyData data, boolean bank, UUID id) {
            this.data = data;
            this.balances = bank ? data.banks : data.wallets;
            this.id = id;
        }

        public MoneyView getStoredMoney() {
            return new MoneyView(List.of(CoinValue.fromNumber(CHAIN, balances.getOrDefault(id, 0L))));
        }

        /** Takes what it can of the amount; returns what could not be taken. */
        public MoneyValue extractMoney(MoneyValue amount, boolean simulate) {
            if (!(amount instanceof CoinValue c) || !CHAIN.equals(c.getChain())) {
                return amount;
            }
            long have = balances.getOrDefault(id, 0L);
            long taken = Math.min(have, c.getCoreValue());
            if (!simulate) {
                balances.put(id, have - taken);
                data.m_77762_();
            }
            return CoinValue.fromNumber(CHAIN, c.getCoreValue() - taken);
        }

        /** Gives the amount; returns what could not be given. */
        public MoneyValue insertMoney(MoneyValue amount, boolean simulate) {
            if (!(amount instanceof CoinValue c) || !CHAIN.equals(c.getChain())) {
                return amount;
            }
            if (!simulate) {
                balances.merge(id, c.getCoreValue(), Long::sum);
                data.m_77762_();
            }
            return CoinValue.fromNumber(CHAIN, 0);
        }
    }

    private static class Bank extends Holder implements IBankAccount {
        Bank(MoneyData data, UUID id) {
            super(data, true, id);
        }
    }
}
