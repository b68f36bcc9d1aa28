// Stand-in for Lightman's Currency's BankReference.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;

public abstract class BankReference {
    /** The account, or null where there is none. */
    public abstract IBankAccount get();
}
