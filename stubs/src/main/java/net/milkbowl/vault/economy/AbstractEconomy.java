// Stand-in for the Vault API (Backbone's stand-in server): base class of economy providers.
package net.milkbowl.vault.economy;

public abstract class AbstractEconomy implements Economy {
}
