// Stand-in for Lightman's Currency's MoneyView: the values a holder has, one per chain.
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.List;

public class MoneyView {
    private final List<MoneyValue> values;

    public MoneyView(List<MoneyValue> values) {
        this.values = values;
    }

    public List<MoneyValue> allValues() {
        return values;
    }
}
