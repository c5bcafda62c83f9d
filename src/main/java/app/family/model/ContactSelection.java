/*
 * Holds one contact as a row in a selection: id, name, gender, thumbnail strings, a relation
 * string and a selected string. selected can change through setSelected; every other field is
 * fixed at construction. equals, hashCode and toString all cover the seven fields, selected
 * included.
 */
package app.family.model;

import java.util.Objects;

public final class ContactSelection {
    private final long id;
    private final String name;
    private final String gender;
    private final String thumbnailFile;
    private final String wThumbnail;
    private final String withRelation;
    /**
     * Because this field feeds equals and hashCode, setSelected changes both. An instance held in
     * a HashSet or used as a HashMap key has to be removed before the change and re-added after
     * it, or lookups will miss it.
     */
    private String selected;

  /**
   * The parameters take selected before withRelation, the reverse of the field declarations.
   */
  public ContactSelection(long id, String contactName, String gender, String thumbnailFile, String wThumbnail, String selected, String withRelation) {
        this.id = id;
        this.name = contactName;
        this.gender = gender;
        this.thumbnailFile = thumbnailFile;
        this.wThumbnail = wThumbnail;
        this.selected = selected;
        this.withRelation = withRelation;
    }


    public final long getId() {
        return this.id;
    }

    public final void setSelected(String selected) {
        this.selected = selected;
    }


    public final String getName() {
        return this.name;
    }


    public final String getGender() {
        return this.gender;
    }

    public final String getThumbnailFile() {
        return this.thumbnailFile;
    }

    public final String getWThumbnail() {
        return this.wThumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ContactSelection) {
                ContactSelection contact = (ContactSelection) obj;

                if (id == contact.id && Objects.equals(this.name, contact.name) && Objects
                        .equals(this.gender, contact.gender) && Objects.equals(this.thumbnailFile, contact.thumbnailFile) && Objects
                        .equals(this.wThumbnail, contact.wThumbnail) && Objects.equals(this.selected, contact.selected) && Objects
                        .equals(this.withRelation, contact.withRelation)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final String getWithRelation() {
        return this.withRelation;
    }

    public final String getSelected() {
        return this.selected;
    }

    @Override
    public int hashCode() {
        // The hash runs id, name, gender, thumbnailFile, wThumbnail, selected, withRelation,
        // multiplying by 31 at each step. Null strings add 0, and the long id folds as (int)(id ^
        // (id >>> 32)), so an id of 0x500000003 contributes 5 ^ 3 = 6.
        long id = this.id;

        int result = (int) (id ^ (id >>> 32));
        String name = this.name;

        result = (result*31 + (name != null ? name.hashCode() : 0))*31;
        String gender = this.gender;

        result = (result + (gender != null ? gender.hashCode() : 0))*31;
        String thumbnailFile = this.thumbnailFile;

        result = (result + (thumbnailFile != null ? thumbnailFile.hashCode() : 0))*31;
        String wThumbnail = this.wThumbnail;

        result = (result + (wThumbnail != null ? wThumbnail.hashCode() : 0))*31;
        String selected = this.selected;

        result = (result + (selected != null ? selected.hashCode() : 0))*31;
        String withRelation = this.withRelation;

        return result + (withRelation != null ? withRelation.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints under the label ContactSelect, showing id as contactId and selected as
        // isSelected.
        return new StringBuilder().append("ContactSelect(contactId=").append(this.id).append(", contactName=")
                .append(this.name).append(", gender=").append(this.gender).append(", thmFile=")
                .append(this.thumbnailFile).append(", wThm=").append(this.wThumbnail).append(", isSelected=")
                .append(this.selected).append(", withRelation=").append(this.withRelation).append(")").toString();
    }
}
