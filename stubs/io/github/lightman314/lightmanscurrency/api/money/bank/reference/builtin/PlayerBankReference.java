// Stand-in for Lightman's Currency's PlayerBankReference: reaches the bank account of an online or
// offline player on the running server.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import io.github.lightman314.lightmanscurrency.api.money.MoneyData;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PlayerBankReference extends BankReference {
    private final UUID id;

    private PlayerBankReference(UUID id) {
        this.id = id;
    }

    public static PlayerBankReference of(Player player) {
        return new PlayerBankReference(player.m_20148_());
    }

    public static PlayerBankReference of(UUID id) {
        return new PlayerBankReference(id);
    }

    @Override
    public IBankAccount get() {
        return MoneyData.get(ServerLifecycleHooks.getCurrentServer()).bankOf(id);
    }
}
