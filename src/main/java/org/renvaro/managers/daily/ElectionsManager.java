package org.renvaro.managers.daily;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kingdom elections: members stand as candidates and vote; the votes are counted per
 * candidate.
 */
public final class ElectionsManager {
    /**
     * Kingdom id -> candidate id -> candidate.
     */
    private static final Map<UUID, Map<UUID, CandidateDetails>> CANDIDATES = new ConcurrentHashMap<>();
    /**
     * Kingdom id -> voter id -> candidate id.
     */
    private static final Map<UUID, Map<UUID, UUID>> VOTES = new ConcurrentHashMap<>();

    private ElectionsManager() {
    }

    public static void addCandidate(UUID kingdom, UUID candidate, String speech) {
        CANDIDATES.computeIfAbsent(kingdom, k -> new ConcurrentHashMap<>()).put(candidate, new CandidateDetails(speech, System.currentTimeMillis()));
    }

    /**
     * @return false if the candidate does not stand in this kingdom's election
     */
    public static boolean vote(UUID kingdom, UUID voter, UUID candidate) {
        Map<UUID, CandidateDetails> candidates = CANDIDATES.get(kingdom);
        if (candidates == null || !candidates.containsKey(candidate)) return false;
        VOTES.computeIfAbsent(kingdom, k -> new ConcurrentHashMap<>()).put(voter, candidate);
        return true;
    }

    /**
     * The candidates with their votes, most votes first (earlier candidates first on ties).
     */
    static List<CandidateTally> count(UUID kingdom) {
        Map<UUID, CandidateTally> tallies = new HashMap<>();
        CANDIDATES.getOrDefault(kingdom, Map.of()).forEach((id, details) -> tallies.put(id, new CandidateTally(details, id)));
        for (UUID candidate : VOTES.getOrDefault(kingdom, Map.of()).values()) {
            CandidateTally tally = tallies.get(candidate);
            if (tally != null) tally.votes++;
        }
        List<CandidateTally> result = new ArrayList<>(tallies.values());
        result.sort(Comparator.<CandidateTally>comparingInt(t -> -t.votes).thenComparingLong(t -> t.details.getSince()));
        return result;
    }

    /**
     * Ends the kingdom's election.
     *
     * @return the winner, or null without candidates
     */
    public static UUID endElection(UUID kingdom) {
        List<CandidateTally> tallies = count(kingdom);
        CANDIDATES.remove(kingdom);
        VOTES.remove(kingdom);
        return tallies.isEmpty() ? null : tallies.get(0).uuid;
    }

    public static final class CandidateDetails {
        private final String speech;
        private final long since;

        CandidateDetails(String speech, long since) {
            this.speech = speech;
            this.since = since;
        }

        public String getSpeech() {
            return speech;
        }

        public long getSince() {
            return since;
        }
    }
}
