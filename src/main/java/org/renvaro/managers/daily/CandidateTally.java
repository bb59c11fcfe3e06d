/*
 * Pairs an election candidate's details and UUID with a public vote counter that starts at zero.
 */
package org.renvaro.managers.daily;

import java.util.UUID;

final class CandidateTally {
	public ElectionsManager.CandidateDetails details;
	public UUID uuid;
	public int votes;

	CandidateTally(ElectionsManager.CandidateDetails details, UUID uuid) {
		this.details = details;
		this.uuid = uuid;
	}
	
}
