/*
 * Declares economy operations keyed by player UUID and currency id: balances, withdraw, deposit
 * and affordability checks, plus currency conversion rates and names.
 */
package net.elvedor.bridge.api;

import java.util.UUID;

public interface IEconomyBridge {

    double getBalance(UUID playerUuid, String currencyId);

    boolean withdraw(UUID playerUuid, String currencyId, double amount);

    boolean deposit(UUID playerUuid, String currencyId, double amount);

    boolean has(UUID playerUuid, String currencyId, double amount);

    double getConversion(String currencyId1, String currencyId2);

    String getCurrencyName(String currencyId);
}
