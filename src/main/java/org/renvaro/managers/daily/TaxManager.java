/*
 * Collects recurring taxes: it decides whether a kingdom is old enough to owe server tax, charges
 * each nation a formula-based tax that event listeners may change or cancel, and charges a member
 * kingdom its nation tax. Payment comes from money or resource points, depending on config.
 * Deducting, logging and messages happen immediately. Disbanding a nation that can't pay, or
 * removing a kingdom from its nation, is deferred to a task scheduled on the server thread.
 */
package org.renvaro.managers.daily;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.Pair;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupServerTaxPayEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.logger.KingdomsLogger;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.string.StringUtils;

public final class TaxManager {

	/**
	 * Permanent kingdoms never pay. Other kingdoms pay when no age limit is configured. Otherwise
	 * a kingdom pays only once its age is strictly greater than the limit, so one exactly at the
	 * limit returns false.
	 */
	public static boolean needsToPayTaxes(Kingdom kingdom) {
		if (kingdom.isPermanent()) return false;

		Long timeMillis;
		// A null time means no age limit is set, so every non-permanent kingdom owes tax.
		if ((timeMillis = KingdomsConfig.TAX_KINGDOMS_AGE.getTimeMillis(TimeUnit.DAYS)) == null) return true;
		return System.currentTimeMillis() - kingdom.getSince() > timeMillis;
	}

	public static void handleNationTaxes(Collection<Nation> nations) {
		if (!KingdomsConfig.TAX_NATIONS_ENABLED.getBoolean()) return;

		final Long taxAgeDelay = KingdomsConfig.TAX_NATIONS_AGE.getTimeMillis(TimeUnit.DAYS);
		final long now = System.currentTimeMillis();
		final boolean USE_RESOURCE_POINTS = KingdomsConfig.TAX_NATIONS_USE_RESOURCE_POINTS.getBoolean();

		for (Nation nation : nations) {
			// The comparison is strict, so a nation exactly as old as the limit is taxed, unlike
			// the strict greater-than in needsToPayTaxes.
			if (taxAgeDelay != null && now - nation.getSince() < taxAgeDelay) {
				for (Player player : nation.getOnlineMembers()) KingdomsLang.TAX_NATION_AGE.sendMessage(player);
				continue;
			}

			// The scaling formula is evaluated with the nation as its context, so the tax can
			// depend on that nation's own values.
			double amount = MathUtils.eval(KingdomsConfig.TAX_NATIONS_SCALING.getString(), nation);
			GroupServerTaxPayEvent event = new GroupServerTaxPayEvent(nation, amount);
			Bukkit.getPluginManager().callEvent(event);
			// A cancelled event skips this nation entirely, with no deduction, message or disband.
			if (event.isCancelled()) continue;

			amount = event.getAmount();
			// Built after the event, so messages show the amount that is checked and deducted.
			String fancyNumber = StringUtils.toFancyNumber(amount);
			// In resource-point mode the amount is truncated to a long for both the check and the
			// deduction. For example, 12.9 checks and removes 12 points, while the message still
			// formats 12.9.
			if (USE_RESOURCE_POINTS ? nation.hasResourcePoints((long) amount) : nation.hasMoney(amount)) {
				// A zero tax passes the check but deducts nothing and sends no message.
				if (amount != 0) {
					if (USE_RESOURCE_POINTS) nation.addResourcePoints((long) -amount);
					else nation.addBank(-amount);

					for (Player player : nation.getOnlineMembers()) KingdomsLang.TAX_NATION_PAID.sendMessage(player, "tax", fancyNumber);
				}
			} else if (KingdomsConfig.TAX_NATIONS_DISBAND_IF_CANT_PAY.getBoolean()) {
				KingdomsLogger.getMain().log(nation.getName() + " nation was disbanded due to not being able to pay taxes: " +
						StringUtils.toFancyNumber(USE_RESOURCE_POINTS ? nation.getResourcePoints() : nation.getBank()) + " < " + fancyNumber);
				// The disband runs in a later scheduled task. The callback passed to it sends the
				// member error and the console announcement.
				Bukkit.getScheduler().runTask(Kingdoms.get(), () -> nation.disband(GroupDisband.Reason.TAXES, () -> {
					for (Player player : nation.getOnlineMembers()) KingdomsLang.TAX_NATION_DISBANDED.sendError(player, "tax", fancyNumber);

					KingdomsLang.TAX_NATION_DISBANDED_ANNOUNCE.sendConsoleMessage(
							"nation", nation.getName(),
							"tax", fancyNumber
					);
				}));
			}
		}
	}

	/**
	 * The nation decides whether the kingdom paid and how much. A zero payment sends no message.
	 * A kingdom that can't pay is told the tax it owed (read before paying), not what it paid.
	 */
	public static void kingdomPayNationTax(Nation nation, Kingdom kingdom) {
		String tax = StringUtils.toFancyNumber(nation.getTax(kingdom));
		Pair<Boolean, Double> pair = nation.payTaxes(kingdom);
		double amount = pair.getValue();
		String fancyNumber = StringUtils.toFancyNumber(amount);
		// Here the setting only chooses which balance the kick log line shows.
		final boolean USE_RESOURCE_POINTS = KingdomsConfig.TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS.getBoolean();
		// The tax placeholder starts as the paid amount and is replaced with the owed amount only
		// in the kick branch.
		MessageBuilder msg = new MessageBuilder().withContext(kingdom).raw("tax", fancyNumber);

		if (pair.getKey()) {
			if (amount != 0) {
				for (Player player : kingdom.getOnlineMembers()) {
					KingdomsLang.TAX_KINGDOM_PAID_NATION.sendMessage(player, msg);
				}
			}
		} else if (KingdomsConfig.TAX_NATIONS_MEMBERS_KICK_IF_CANT_PAY.getBoolean()) {
			// A capital kingdom is never kicked, even when it can't pay.
			if (!nation.getCapitalId().equals(kingdom.getId())) {
				// Both the log line and the messages switch to the owed tax read before payment.
				fancyNumber = tax;
				msg.raw("tax", tax);
				KingdomsLogger.getMain().log(kingdom.getName() + " kingdom was kicked out of " + nation.getName() + " nation due to not being able to pay taxes: " +
						StringUtils.toFancyNumber(USE_RESOURCE_POINTS ? kingdom.getResourcePoints() : kingdom.getBank()) + " < " + fancyNumber);
				for (Player player : nation.getOnlineMembers()) {
					KingdomsLang.TAX_KINGDOM_KICKED.sendMessage(player, msg);
				}
				KingdomsLang.TAX_KINGDOM_KICKED_ANNOUNCE.sendMessage(Bukkit.getConsoleSender(), msg);
				// Messages go out now, but the kingdom actually leaves in a later scheduled task.
				Bukkit.getScheduler().runTask(Kingdoms.get(), () -> kingdom.leaveNation(LeaveReason.TAX));
			}
		}
	}
}
