// Stands in for the Vault plug-in's net.milkbowl.vault.economy.EconomyResponse.
package net.milkbowl.vault.economy;

/**
 * The outcome of one transaction: the amount moved, the balance after it, and whether it succeeded.
 */
public class EconomyResponse {
    public enum ResponseType {
        SUCCESS,
        FAILURE,
        NOT_IMPLEMENTED
    }

    public final double amount;
    public final double balance;
    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() {
        return type == ResponseType.SUCCESS;
    }
}
