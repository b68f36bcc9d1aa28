// Stand-in for Lightman's Currency's IBankAccount.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

public interface IBankAccount {
    MoneyView getStoredMoney();

    MoneyValue extractMoney(MoneyValue amount, boolean simulate);

    MoneyValue insertMoney(MoneyValue amount, boolean simulate);
}
