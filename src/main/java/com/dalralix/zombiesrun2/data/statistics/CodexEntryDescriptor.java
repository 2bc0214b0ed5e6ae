/*
 * Value object pairing a codex entry code with a mission code; it can serve as a map key or set
 * element because equality and hashing both depend on the two codes.
 */
package com.dalralix.zombiesrun2.data.statistics;

/**
 * Pairs a codex entry code with the code of the mission it belongs to.
 */
public class CodexEntryDescriptor {
        private String mEntryCode;
        private String mMissionCode;

        public CodexEntryDescriptor(String entryCode, String missionCode) {
            mEntryCode = entryCode;
            mMissionCode = missionCode;
        }

        public String getEntryCode() {
            return mEntryCode;
        }

        public String getMissionCode() {
            return mMissionCode;
        }

        /**
         * Equal only to another descriptor whose entry and mission codes both match; any other
         * type, including null, gives false.
         */
        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;

            if (o instanceof CodexEntryDescriptor) {
                CodexEntryDescriptor other = (CodexEntryDescriptor) o;
                if (mEntryCode.equals(other.getEntryCode())
                        && mMissionCode.equals(other.getMissionCode())) {
                    isEqual = true;
                }
            }

            return isEqual;
        }

        /**
         * Sums the two string hashes, which stays consistent with equals; swapping the two codes
         * gives the same hash but not equality.
         */
        @Override
        public int hashCode() {
            return mEntryCode.hashCode() + mMissionCode.hashCode();
        }

        @Override
        public String toString() {
            return "<CodexEntryDescriptor | " + mEntryCode + " | " + mMissionCode + ">";
        }
    }
