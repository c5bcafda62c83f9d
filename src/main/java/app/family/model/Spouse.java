/*
 * Immutable value that pairs a mother id with a father id and an int position, mumSeq, and
 * compares by all three fields. The two-argument constructor sets mumSeq to 0, so a Spouse built
 * that way equals another Spouse only if that one's mumSeq is also 0.
 */
package app.family.model;

public final class Spouse {
    private final long mumId;

    private final long dadId;

    private final int mumSeq;

    public Spouse(long mumId, long dadId, int mumSeq) {
        this.mumId = mumId;
        this.dadId = dadId;
        this.mumSeq = mumSeq;
    }

    public Spouse(long mumId, long dadId) {
        this(mumId, dadId, 0);
    }

    public final long getDadId() {
        return this.dadId;
    }

    public final long getMumId() {
        return this.mumId;
    }

    public final int getMumSeq() {
        return this.mumSeq;
    }

    public boolean equals(Object o) {
        boolean result;
        if (this != o) {
            same: {
                if (o instanceof Spouse) {
                    Spouse other = (Spouse) o;
                    if (this.mumId == other.mumId && this.dadId == other.dadId && this.mumSeq == other.mumSeq) {
                        break same;
                    }
                }

                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }

    /**
     * Combines the three fields with multiplier 31, so equal objects always hash alike; for mumId
     * 1, dadId 2 and mumSeq 0 it gives (1*31+2)*31+0 = 1023.
     */
    public int hashCode() {
        int mumIdHash = Long.hashCode(this.mumId);
        int dadIdHash = Long.hashCode(this.dadId);
        return (mumIdHash * 31 + dadIdHash) * 31 + this.mumSeq;
    }

    public String toString() {
        return "Spouse(mumId=" + this.mumId + ", dadId=" + this.dadId + ", mumSeq=" + this.mumSeq + ")";
    }
}
