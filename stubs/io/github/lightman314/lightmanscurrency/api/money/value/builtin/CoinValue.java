// Stand-in for Lightman's Currency's CoinValue: coin value on one chain.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

public class CoinValue extends MoneyValue {
    private final String chain;
    private final long value;

    private CoinValue(String chain, long value) {
        this.chain = chain;
        this.value = Math.max(0, value);
    }

    public static CoinValue fromNumber(String chain, long value) {
        return new CoinValue(chain, value);
    }

    public String getChain() {
        return chain;
    }

    @Override
    public long getCoreValue() {
        return value;
    }
}
