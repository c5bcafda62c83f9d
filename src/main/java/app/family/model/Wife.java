/*
 * Immutable value holding a contact id and three strings, any of which may be null, with equality
 * and hashing over all four fields. equals uses Objects.equals, so two null strings count as
 * equal. hashCode maps a null string to 0, which keeps it consistent with equals.
 */
package app.family.model;

import java.util.Objects;

public final class Wife {
    private final long contactId;

    private final String contactName;

    private final String thmFile;

    private final String wThm;

    public Wife(long contactId, String contactName, String thmFile, String wThm) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.thmFile = thmFile;
        this.wThm = wThm;
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final String getContactName() {
        return this.contactName;
    }

    public final String getThmFile() {
        return this.thmFile;
    }

    public final String getWThm() {
        return this.wThm;
    }

    /**
     * Returns true at once for the same reference. Otherwise it returns false unless the other
     * object is a Wife whose id and all three strings match.
     */
    public boolean equals(Object o) {
        boolean result;
        if (this != o) {
            same: {
                if (o instanceof Wife) {
                    Wife other = (Wife) o;
                    if (this.contactId == other.contactId && Objects.equals(this.contactName, other.contactName) && Objects.equals(this.thmFile, other.thmFile) && Objects.equals(this.wThm, other.wThm)) {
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
     * Each null string adds 0 to the result; with contactId 5 and all three strings null, the
     * result is ((5*31+0)*31+0)*31+0 = 148955.
     */
    public int hashCode() {
        int contactIdHash = Long.hashCode(this.contactId);
        String value = this.contactName;
        int wThmHash = 0;
        int contactNameHash;
        if (value != null) {
            contactNameHash = value.hashCode();
        } else {
            contactNameHash = 0;
        }

        value = this.thmFile;
        int thmFileHash;
        if (value != null) {
            thmFileHash = value.hashCode();
        } else {
            thmFileHash = 0;
        }

        value = this.wThm;
        if (value != null) {
            wThmHash = value.hashCode();
        }

        return ((contactIdHash * 31 + contactNameHash) * 31 + thmFileHash) * 31 + wThmHash;
    }

    public String toString() {
        return "Wife(contactId=" + this.contactId + ", contactName=" + this.contactName + ", thmFile=" + this.thmFile + ", wThm=" + this.wThm + ")";
    }
}
