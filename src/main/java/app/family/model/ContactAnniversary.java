/*
 * Immutable record pairing a contact's id, name, gender and thumbnail strings with an anniversary
 * date and a leftDay count. It adds nothing beyond getters and value equality: equals, hashCode
 * and toString each cover all seven fields.
 */
package app.family.model;

import java.util.Objects;

public final class ContactAnniversary {
    private final long contactId;
    private final String name;
    private final String gender;
    private final String thumbnailFile;
    private final String wThumbnail;
    private final long anniDate;
    private final int leftDay;

    public ContactAnniversary(long contactId, String contactName, String gender, String thumbnailFile, String wThumbnail, long anniDate, int leftDay) {
        this.contactId = contactId;
        this.name = contactName;
        this.gender = gender;
        this.thumbnailFile = thumbnailFile;
        this.wThumbnail = wThumbnail;
        this.anniDate = anniDate;
        this.leftDay = leftDay;
    }


    public final long getAnniDate() {
        return this.anniDate;
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getGender() {
        return this.gender;
    }

    public final int getLeftDay() {
        return this.leftDay;
    }

    public final String getThumbnailFile() {
        return this.thumbnailFile;
    }

    public final String getWThumbnail() {
        return this.wThumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise obj must be a ContactAnniversary whose
        // contactId, anniDate and leftDay match by == and whose four strings match through
        // Objects.equals, where null equals null.
        if (this != obj) {
            if (obj instanceof ContactAnniversary) {
                ContactAnniversary other = (ContactAnniversary) obj;

                if (contactId == other.contactId && Objects.equals(this.name, other.name) && Objects.equals(this.gender, other.gender) && Objects
                        .equals(this.thumbnailFile, other.thumbnailFile) && Objects.equals(
                        this.wThumbnail, other.wThumbnail)) {
                    if (this.anniDate == other.anniDate) {
                        if (this.leftDay == other.leftDay) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplies by 31 between fields, in the order contactId, name, gender, thumbnailFile,
        // wThumbnail, anniDate, leftDay, and reuses the id local to fold anniDate. Example:
        // contactId 7 with null strings reaches 7, 6727, 208537, 6464647 and then 200404057 before
        // anniDate is added; the final multiply by 31 overflows, and Java int arithmetic wraps.
        long id = this.contactId;

        int result = (int) (id ^ (id >>> 32));
        String name = this.name;

        result = (result*31 + (name != null ? name.hashCode() : 0))*31;
        String gender = this.gender;

        result = (result + (gender != null ? gender.hashCode() : 0))*31;
        String thumbnailFile = this.thumbnailFile;

        result = (result + (thumbnailFile != null ? thumbnailFile.hashCode() : 0))*31;
        String wThumbnail = this.wThumbnail;

        result = (result + (wThumbnail != null ? wThumbnail.hashCode() : 0))*31;
        id = this.anniDate;

        return ((int) (id ^ (id >>> 32)) + result)*31 + leftDay;
    }

    @Override
    public String toString() {
        // Prints under the label ContactAnni, with the name field shown as contactName.
        return new StringBuilder().append("ContactAnni(contactId=").append(this.contactId).append(", contactName=")
                .append(this.name).append(", gender=").append(this.gender).append(", thmFile=")
                .append(this.thumbnailFile).append(", wThm=").append(this.wThumbnail).append(", anniDate=").append(this.anniDate)
                .append(", leftDay=").append(this.leftDay).append(")").toString();
    }

    }
