// Stands in for the game server API's org.bukkit.inventory.MerchantRecipe.
package org.bukkit.inventory;

/** A villager trade: the result, its use limits and the experience and price settings. */
public class MerchantRecipe implements Recipe {
    /**
     * Every value is fixed at construction and no ingredients are kept. The server API's
     * MerchantRecipe has setters for these values and holds the trade's ingredients.
     */
    private final ItemStack result;
    private final int uses;
    private final int maxUses;
    private final boolean experienceReward;
    private final int villagerExperience;
    private final float priceMultiplier;
    private final int demand;
    private final int specialPrice;

    public MerchantRecipe(ItemStack result, int uses, int maxUses, boolean experienceReward, int villagerExperience,
                          float priceMultiplier, int demand, int specialPrice) {
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.experienceReward = experienceReward;
        this.villagerExperience = villagerExperience;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
        this.specialPrice = specialPrice;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean hasExperienceReward() {
        return experienceReward;
    }

    public int getVillagerExperience() {
        return villagerExperience;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public int getDemand() {
        return demand;
    }

    public int getSpecialPrice() {
        return specialPrice;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }
}
