// Stand-in for Lightman's Currency's CoinPlayerMoneyHandler: the coins in an online player's wallet.
package io.github.lightman314.lightmanscurrency.api.money.types.builtin.coins;

import io.github.lightman314.lightmanscurrency.api.money.MoneyData;

import net.minecraft.server.level.ServerPlayer;

public class CoinPlayerMoneyHandler extends MoneyData.Holder {
    /** The flag is not used by the stand-in. */
    public CoinPlayerMoneyHandler(ServerPlayer player, boolean flag) {
        super(MoneyData.get(player.m_20194_()), false, player.m_20148_());
    }
}
