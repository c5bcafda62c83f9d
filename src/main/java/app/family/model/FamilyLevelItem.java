/*
 * Immutable six-field record of id, gender, thumbnail file, name, and birth and death dates held
 * as longs. It offers getters and value equality over all six fields and no other behaviour.
 */
package app.family.model;

import java.util.Objects;

public final class FamilyLevelItem {
    private final long id;
    private final String gender;
    private final String thumbnailFile;
    private final String name;
    private final long birthDate;
    private final long deathDate;

    public FamilyLevelItem(long id, String gender, String thumbnailFile, String contactName, long birthDate, long deathDate) {
        this.id = id;
        this.gender = gender;
        this.thumbnailFile = thumbnailFile;
        this.name = contactName;
        this.birthDate = birthDate;
        this.deathDate = deathDate;
    }

    public final long getBirthDate() {
        return this.birthDate;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final long getDeathDate() {
        return this.deathDate;
    }

    public final String getGender() {
        return this.gender;
    }

    public final String getThumbnailFile() {
        return this.thumbnailFile;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise a FamilyLevelItem must match on id,
        // birthDate and deathDate by == and on gender, thumbnailFile and name through
        // Objects.equals, where two nulls count as equal.
        if (this != obj) {
            if (obj instanceof FamilyLevelItem) {
                FamilyLevelItem familyLevelItem = (FamilyLevelItem) obj;

                if (id == familyLevelItem.id && Objects.equals(this.gender, familyLevelItem.gender) && Objects
                        .equals(this.thumbnailFile, familyLevelItem.thumbnailFile) && Objects.equals(this.name,
                        familyLevelItem.name)) {
                    if (this.birthDate == familyLevelItem.birthDate) {
                        if (this.deathDate == familyLevelItem.deathDate) {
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
        // Follows the constructor's argument order, multiplying by 31 between fields and reusing
        // the id local for birthDate. Example: id 1 with null strings and zero dates gives 31,
        // 961, 29791, 923521, and then 923521 * 31 = 28629151.
        long id = this.id;

        int result = (int) (id ^ (id >>> 32));
        String gender = this.gender;

        result = (result*31 + (gender != null ? gender.hashCode() : 0))*31;
        String thumbnailFile = this.thumbnailFile;

        result = (result + (thumbnailFile != null ? thumbnailFile.hashCode() : 0))*31;
        String name = this.name;

        result = (result + (name != null ? name.hashCode() : 0))*31;
        id = this.birthDate;
        result = ((int) (id ^ (id >>> 32)) + result)*31;
        long deathDate = this.deathDate;

        return (int) (deathDate ^ (deathDate >>> 32)) + result;
    }

    @Override
    public String toString() {
        // Labels id as contactId and the name as contactName.
        return new StringBuilder().append("FamilyLevelItem(contactId=").append(this.id).append(", gender=").append(this.gender).append(", thmFile=")
                .append(this.thumbnailFile).append(", contactName=").append(this.name)
                .append(", birthDate=").append(this.birthDate).append(", deathDate=").append(this.deathDate)
                .append(")").toString();
    }
}
