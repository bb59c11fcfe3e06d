/*
 * Gives rewards to the highest-ranked kingdoms and nations. Each method reads how many top places
 * to reward and fetches that many, starting at index 0. For each entry it evaluates the configured
 * resource-point and bank formulas with its 1-based rank, adds both amounts, and messages its
 * online members. A place count of zero or less disables that reward.
 */
package org.renvaro.managers.daily;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.string.StringUtils;

public final class TopRewardsManager {
	public static void rewardTopKingdoms() {
		int place;
		if ((place = KingdomsConfig.TOP_KINGDOMS_REWARDS_TOP.getInt()) <= 0) return;

		String resourcePointsFormula = KingdomsConfig.TOP_KINGDOMS_REWARDS_RESOURCE_POINTS.getString();
		String bankFormula = KingdomsConfig.TOP_KINGDOMS_REWARDS_BANK.getString();
		List<Kingdom> top = KingdomsDataCenter.get().getKingdomManager().getTopKingdoms(0, place);
		// Rank is incremented before use, so the first kingdom is evaluated with rank 1.
		int rank = 0;
		for (Kingdom kingdom : top) {
			rank++;
			// The cast truncates, so a formula result of 7.8 grants 7 points, and the message
			// shows 7.
			long points = (long) MathUtils.eval(resourcePointsFormula, kingdom, "rank", rank);
			double bank = MathUtils.eval(bankFormula, kingdom, "rank", rank);
			kingdom.addResourcePoints(points);
			kingdom.addBank(bank);

			Object[] placeholders = {"rank", rank, "money", StringUtils.toFancyNumber(bank), "rp", StringUtils.toFancyNumber(points)};
			for (Player player : kingdom.getOnlineMembers()) {
				KingdomsLang.TOP_REWARDS_KINGDOM.sendMessage(player, placeholders);
			}
		}
	}

	/**
	 * Mirrors rewardTopKingdoms, using the nation config keys, nation ranking and nation message.
	 */
	public static void rewardTopNations() {
		int place;
		if ((place = KingdomsConfig.TOP_NATIONS_REWARDS_TOP.getInt()) <= 0) return;

		String resourcePointsFormula = KingdomsConfig.TOP_NATIONS_REWARDS_RESOURCE_POINTS.getString();
		String bankFormula = KingdomsConfig.TOP_NATIONS_REWARDS_BANK.getString();
		List<Nation> top = KingdomsDataCenter.get().getNationManager().getTopNations(0, place);
		int rank = 0;
		for (Nation nation : top) {
			rank++;
			long points = (long) MathUtils.eval(resourcePointsFormula, nation, "rank", rank);
			double bank = MathUtils.eval(bankFormula, nation, "rank", rank);
			nation.addResourcePoints(points);
			nation.addBank(bank);

			Object[] placeholders = {"rank", rank, "money", StringUtils.toFancyNumber(bank), "rp", StringUtils.toFancyNumber(points)};
			for (Player player : nation.getOnlineMembers()) {
				KingdomsLang.TOP_REWARDS_NATION.sendMessage(player, placeholders);
			}
		}
	}

}
