/*
 * Resolves a Group from a UUID, with two shared resolvers that delegate to Kingdom.getKingdom and
 * Nation.getNation.
 */
package org.renvaro.constants.group;

import java.util.UUID;

@FunctionalInterface
public interface GroupResolver {
    KingdomsResolver KINGDOMS_RESOLVER = new KingdomsResolver();
    NationResolver NATION_RESOLVER = new NationResolver();

    Group getGroup(UUID groupID);

    class KingdomsResolver implements GroupResolver {
        /**
         * The private constructors mean only the KINGDOMS_RESOLVER and NATION_RESOLVER constants
         * create instances.
         */
        private KingdomsResolver() {
        }

        @Override
        public Group getGroup(UUID groupID) {
            return Kingdom.getKingdom(groupID);
        }
    }
    class NationResolver implements GroupResolver {
        private NationResolver() {
        }

        @Override
        public Group getGroup(UUID groupID) {
            return Nation.getNation(groupID);
        }
    }
}
